/*
 * Base for commands that call the PUSL service. The constructor stores the configuration, Retrofit
 * service and delegate, then builds authorization headers once from the configured id and key plus
 * the resource path, auth method and content type. Subclasses read puslHeaders, puslService and
 * puslConfiguration directly, and execute hands control to doWork.
 */
package com.fentafen.gua.networking.pusl;

import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.commands.ServerCommand;
import com.fentafen.gua.networking.pusl.auth.AuthorizationHeaders;
import com.fentafen.gua.networking.pusl.auth.Encoder;

public abstract class PUSLCommand<T extends CommandDelegate> implements ServerCommand {

    /**
     * Private, so subclasses reach it only through getDelegate.
     */
    private T delegate;
    protected PUSLConfiguration puslConfiguration;
    protected PUSLService puslService;
    protected AuthorizationHeaders puslHeaders;

    protected PUSLCommand(PUSLConfiguration config, String resourcePath, String authMethod, PUSLService puslService, T delegate) {
        // Defaults to a form-encoded UTF-8 content type, which matches the FormUrlEncoded calls in
        // PUSLService.
        this(config, resourcePath, authMethod, puslService, "application/x-www-form-urlencoded; charset=UTF-8", delegate);
    }

    protected PUSLCommand(PUSLConfiguration config, String resourcePath, String authMethod, PUSLService puslService, String contentType, T delegate) {
        this.puslConfiguration = config;
        this.puslService = puslService;
        this.delegate = delegate;
        // Must run after puslConfiguration is assigned, because createAuthHeaders reads the id and
        // key from it.
        this.puslHeaders = createAuthHeaders(resourcePath, authMethod, contentType);
    }

    public T getDelegate() {
        return delegate;
    }

    @Override
    public void execute() {
        doWork();
    }

    private AuthorizationHeaders createAuthHeaders(String resourcePath, String method, String contentType) {
        // When called from the constructor, puslHeaders is still null, so the headers are always
        // built once per command.
        if (puslHeaders == null) {
            Encoder authBuilder = new Encoder();
            puslHeaders = authBuilder.getAuthorization(puslConfiguration.getPUSLId(), puslConfiguration.getPUSLKey(),
                    resourcePath, method, contentType);
        }

        return puslHeaders;
    }

}
