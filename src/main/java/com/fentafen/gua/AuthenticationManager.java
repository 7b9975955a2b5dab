/*
 * Builds two Retrofit REST clients, one for the PUSL service and one for the IDP host, and exposes
 * account, sign-in, forgotten-credential, ID-proofing and card-proofing operations over them.
 * Every public operation returns void. It wraps its arguments in a command object, together with
 * the provider (or its PUSL config) and whichever service clients that command needs, then calls
 * execute. Outcomes therefore reach the caller through the supplied delegate. Many operations
 * first reject blank arguments with IllegalStateException, and many lowercase the username or
 * email before handing it on. The static log level is read only during construction, so it must be
 * set before a manager is built to affect that manager's clients.
 */
package com.fentafen.gua;

import com.fentafen.gua.account.ChangeEmailCommand;
import com.fentafen.gua.account.ChangePasswordCommand;
import com.fentafen.gua.account.ChangeSecurityAnswerCommand;
import com.fentafen.gua.account.CreateAccountCommand;
import com.fentafen.gua.account.CreateAccountDelegate;
import com.fentafen.gua.account.DeleteAccountCommand;
import com.fentafen.gua.account.GetSecurityQuestionsCommand;
import com.fentafen.gua.account.GetSecurityQuestionsDelegate;
import com.fentafen.gua.authentication.EstablishGUASessionCommand;
import com.fentafen.gua.authentication.GetSecurityQuestionDelegate;
import com.fentafen.gua.authentication.LogoutCommand;
import com.fentafen.gua.authentication.ObtainShibbolethSessionDelegate;
import com.fentafen.gua.authentication.ResubmitSessionRequestWithSecurityAnswerCommand;
import com.fentafen.gua.cardproofing.CVVIDProofCommand;
import com.fentafen.gua.cardproofing.CheckCardExistenceCommand;
import com.fentafen.gua.cardproofing.ValidateCardCommand;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.commands.ServerCommand;
import com.fentafen.gua.forgot.GetSecurityQuestionCommand;
import com.fentafen.gua.forgot.SendForgotPasswordEmailCommand;
import com.fentafen.gua.forgot.SendForgotSecurityAnswerEmailCommand;
import com.fentafen.gua.forgot.SendForgotSecurityAnswerEmailDelegate;
import com.fentafen.gua.forgot.SendForgotUsernameEmailCommand;
import com.fentafen.gua.idproofing.IDProofableUser;
import com.fentafen.gua.idproofing.InitiateCommand;
import com.fentafen.gua.idproofing.InitiateIDProofDelegate;
import com.fentafen.gua.idproofing.ValidateCommand;
import com.fentafen.gua.idproofing.ValidateIDProofDelegate;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.idp.IDPService;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.networking.pusl.json.account.CreateUserRequest;
import com.fentafen.gua.networking.pusl.json.account.UserCredentials;
import com.fentafen.gua.providers.ServiceProvider;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * The three instance fields are set once in the constructor and then shared by every command the
 * manager creates, so one manager can serve many calls in sequence.
 */
public class AuthenticationManager {

    public static final String BANK_APP_URL = "bank";
    public static final String BLOCKMOBILE_APP_URL = "blockmobile";
    public static final String MOBILE_TAX_PREP_APP_URL = "mtp";

    /**
     * <em>Logging is disabled.</em>
     * @see #getLogLevel()
     */
    public static final int LOG_LEVEL_NONE = 0;
    /**
     * Log only the request method and URL and the response status code and execution time.
     * @see #getLogLevel()
     */
    public static final int LOG_LEVEL_BASIC = 1;
    /**
     * Log the basic information along with request and response headers.
     * @see #getLogLevel()
     */
    public static final int LOG_LEVEL_HEADERS = 2;
    /**
     * Log the headers, body, and metadata for both requests and responses.
     * @see #getLogLevel()
     */
    public static final int LOG_LEVEL_FULL = 3;

    /**
     * Shared by every manager in the process. Because it is read only in the constructor, changing
     * it later leaves clients that were already built at their old level.
     */
    private static int LOG_LEVEL = LOG_LEVEL_NONE;

    /**
     * Retrofit-generated client for the PUSL endpoint; most commands receive it.
     */
    private PUSLService puslService;
    /**
     * Retrofit-generated client for the IDP host; only the account change and delete commands
     * receive it.
     */
    private IDPService idpService;
    /**
     * Supplies the PUSL config, the IDP host and whatever else the commands read from it.
     */
    private ServiceProvider provider;

    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Stores only the four LOG_LEVEL_ constants. Any other value, for example 7 or -1, falls back
     * to LOG_LEVEL_NONE rather than being kept.
     */
    public static void setLogLevel(int logLevel) {
        switch (logLevel) {
            case LOG_LEVEL_NONE:
            case LOG_LEVEL_BASIC:
            case LOG_LEVEL_HEADERS:
            case LOG_LEVEL_FULL:
                LOG_LEVEL = logLevel;
                break;
            default:
                LOG_LEVEL = LOG_LEVEL_NONE;
                break;
        }
    }

    /**
     * Builds both adapters eagerly, so the provider must already return a usable PUSL config and
     * IDP host when this runs.
     */
    public AuthenticationManager(ServiceProvider provider) {
        this.provider = provider;

        // Set up Retrofit for use with the REST service
        RestAdapter.Builder pusl_builder = new RestAdapter.Builder();
        // The PUSL base address comes from the provider's PUSL config URI.
        pusl_builder.setEndpoint(provider.getPUSLConfig().getUri());
        // The interceptor runs for every request made through this adapter, stamping the library's
        // User-Agent header on each one.
        pusl_builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", NetworkClientFactory.GUA_LIB_USER_AGENT);
            }
        });

        RestAdapter pusl_adapter = pusl_builder.build();

        // Create a very simple REST adapter which points to the PUSL API.
        // Create an instance of our PUSL interface.
        puslService = pusl_adapter.create(PUSLService.class);

        // Set up Retrofit for use with the IDP Service.
        RestAdapter.Builder idp_builder = new RestAdapter.Builder();
        // The provider gives the IDP host without a scheme. Formatting it with the https prefix
        // turns a bare host name into the adapter's base address.
        idp_builder.setEndpoint(String.format("https://%s", provider.getIDPHost()));
        idp_builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", NetworkClientFactory.GUA_LIB_USER_AGENT);
            }
        });

        RestAdapter idp_adapter = idp_builder.build();

        // Create a very simple REST adapter which points to the IDP API.
        // Create an instance of our IDP interface.
        idpService = idp_adapter.create(IDPService.class);

        // This maps the library's integer level onto Retrofit's LogLevel enum and applies the same
        // level to both adapters, so PUSL and IDP traffic is logged alike.
        switch (LOG_LEVEL) {
            case LOG_LEVEL_BASIC:
                pusl_adapter.setLogLevel(RestAdapter.LogLevel.BASIC);
                idp_adapter.setLogLevel(RestAdapter.LogLevel.BASIC);
                break;

            case LOG_LEVEL_HEADERS:
                pusl_adapter.setLogLevel(RestAdapter.LogLevel.HEADERS);
                idp_adapter.setLogLevel(RestAdapter.LogLevel.HEADERS);
                break;

            case LOG_LEVEL_FULL:
                pusl_adapter.setLogLevel(RestAdapter.LogLevel.FULL);
                idp_adapter.setLogLevel(RestAdapter.LogLevel.FULL);
                break;

            // LOG_LEVEL_NONE and any unexpected stored value both turn logging off.
            case LOG_LEVEL_NONE:
            default:
                pusl_adapter.setLogLevel(RestAdapter.LogLevel.NONE);
                idp_adapter.setLogLevel(RestAdapter.LogLevel.NONE);
                break;
        }
    }

    /**
     * There is no argument check here; the IDProofableUser goes to the command as given.
     */
    public void initiateIDProofing(IDProofableUser idProofableUser, InitiateIDProofDelegate delegate) {
        InitiateCommand command = new InitiateCommand(provider, puslService, idProofableUser, delegate);
        command.execute();
    }

    public void submitIDProofing(IDProofableUser idProofableUser, ValidateIDProofDelegate delegate) {
        ValidateCommand command = new ValidateCommand(provider, puslService, idProofableUser, delegate);
        command.execute();
    }

    /**
     * No blank check or lowercasing is done here; the command also receives the IDP client, unlike
     * the forgot-flow commands.
     */
    public void changeEmail(String email, String password, String newEmailAddress, CommandDelegate delegate) {
        ChangeEmailCommand command = new ChangeEmailCommand(email, password, newEmailAddress,
            puslService, idpService, provider, delegate);
        command.execute();
    }

    /**
     * This is the signed-in variant using the old password. The overload taking a token and app
     * name goes through the forgot package's command instead.
     */
    public void changePassword(String email, String oldPassword, String newPassword, CommandDelegate delegate) {
        ChangePasswordCommand command = new ChangePasswordCommand(email, oldPassword, newPassword,
            puslService, idpService, provider, delegate);
        command.execute();
    }

    /**
     * questionID is an int here, whereas the forgot-flow overload takes the question ID as a
     * String along with session and security tokens.
     */
    public void changeSecurityAnswer(String email, String password, int questionID, String newAnswer,
                                     CommandDelegate delegate) {
        ChangeSecurityAnswerCommand command = new ChangeSecurityAnswerCommand(email, password, questionID, newAnswer,
            puslService, idpService, provider, delegate);
        command.execute();
    }

    public void deleteAccount(String email, String password, CommandDelegate delegate) {
        DeleteAccountCommand command = new DeleteAccountCommand(email, password, puslService, idpService, provider, delegate);
        command.execute();
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only input alike, so a password of
     * three spaces is rejected before any network work.
     */
    public void obtainShibbolethSession(String username, String password, ObtainShibbolethSessionDelegate delegate) {
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            throw new IllegalStateException("A blank username or password was passed into the obtainShibbolethSession() call.");
        }

        // Avoid using cookies from the previous session.
        NetworkClientFactory.clearCookies();
        // The username is lowercased, so "JDoe" is sent as "jdoe". No security answer is supplied,
        // so the null argument fills that slot.
        EstablishGUASessionCommand command = new EstablishGUASessionCommand(provider, puslService,
            username.toLowerCase(), password, null, delegate);
        command.execute();
    }

    /**
     * Sends a request to the web server to log out of the current authenticated session.
     * @param logoutDelegate The {@code CommandDelegate} which will receive the response from the server upon logout.
     */
    public void logoutOfService(CommandDelegate logoutDelegate) {
        // Logout needs only the provider and builds no request on the PUSL or IDP clients
        // directly.
        ServerCommand logout_command = new LogoutCommand(provider, logoutDelegate);
        logout_command.execute();
    }

    /**
     * This resubmits a session request with a security answer. All four strings must be non-blank,
     * and the username is lowercased as in obtainShibbolethSession.
     */
    public void respondToSecurityChallenge(String username, String password, String securityAnswer, String spResumeID,
        ObtainShibbolethSessionDelegate delegate) {

        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)
            || StringUtils.isBlank(securityAnswer) || StringUtils.isBlank(spResumeID))
        {
            throw new IllegalStateException("A blank username, password, securityAnswer or authRequest was passed into the respondToSecurityChallenge() call");
        }

        ResubmitSessionRequestWithSecurityAnswerCommand command =
            new ResubmitSessionRequestWithSecurityAnswerCommand(provider, puslService, username.toLowerCase(),
                password, securityAnswer, spResumeID, delegate);

        command.execute();
    }

    /**
     * The command receives the PUSL config rather than the whole provider.
     */
    public void getSecurityQuestions(GetSecurityQuestionsDelegate delegate) {
        GetSecurityQuestionsCommand command = new GetSecurityQuestionsCommand(provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    /**
     * There is no blank check, but email must be non-null because toLowerCase is called on it
     * before the command is built.
     */
    public void getSecurityQuestion(String email, GetSecurityQuestionDelegate delegate) {
        GetSecurityQuestionCommand command = new GetSecurityQuestionCommand(provider.getPUSLConfig(), puslService, delegate, email.toLowerCase());
        command.execute();
    }

    public void createAccount(UserCredentials userCredentials, CreateAccountDelegate delegate) {
        // Validation is delegated to UserCredentials.isValid; a false result stops the call before
        // any command exists.
        if (!userCredentials.isValid()) {
            throw new IllegalStateException("The user credentials passed into the createAccount() call was missing required information");
        }

        CreateAccountCommand command = new CreateAccountCommand(provider, userCredentials,
            provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    /**
     * Same as the other overload, but it also forwards a tax type and channel number to the
     * command.
     */
    public void createAccount(UserCredentials userCredentials, CreateUserRequest.TaxType taxType, int channelNumber, CreateAccountDelegate delegate) {
        if (!userCredentials.isValid()) {
            throw new IllegalStateException("The user credentials passed into the createAccount() call was missing required information");
        }

        CreateAccountCommand command = new CreateAccountCommand(provider, userCredentials, taxType, channelNumber,
            provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    /**
     * Only email is checked; it is forwarded without lowercasing, and applicationUrl is forwarded
     * without any check.
     */
    public void sendForgotUsernameEmail(String email, String applicationUrl, CommandDelegate delegate) {
        if (StringUtils.isBlank(email)) {
            throw new IllegalStateException("Email parameter must not be blank");
        }

        SendForgotUsernameEmailCommand command = new SendForgotUsernameEmailCommand(email, applicationUrl,
            provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    public void sendForgotPasswordEmail(String username, String securityAnswer, String applicationUrl, CommandDelegate delegate) {
        // applicationUrl is forwarded without a check; username is lowercased after the blank test
        // passes.
        if (StringUtils.isBlank(username) || StringUtils.isBlank(securityAnswer)) {
            throw new IllegalStateException("Username and/or security answer must not be blank");
        }

        SendForgotPasswordEmailCommand command = new SendForgotPasswordEmailCommand(username.toLowerCase(), securityAnswer, applicationUrl,
            provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    /**
     * The forgot package's ChangePasswordCommand is fully qualified because the simple name is
     * already imported from the account package.
     */
    public void changePassword(String username, String token, String newPassword, String appName, CommandDelegate delegate) {
        if (StringUtils.isBlank(username) ||
            StringUtils.isBlank(token) ||
            StringUtils.isBlank(newPassword) ||
            StringUtils.isBlank(appName))
        {
            throw new IllegalStateException("Some of the parameters to 'changePassword' were null or empty");
        }

        com.fentafen.gua.forgot.ChangePasswordCommand command = new com.fentafen.gua.forgot.ChangePasswordCommand(username.toLowerCase(), token, newPassword, appName,
            provider.getPUSLConfig(), puslService, delegate);
        command.execute();
    }

    public void sendForgotSecurityAnswerEmail(String username, String password, SendForgotSecurityAnswerEmailDelegate delegate) {
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            throw new IllegalStateException("Username and/or password must not be blank or null");
        }

        // This command gets the whole provider rather than just the PUSL config, unlike the other
        // forgot-flow email commands.
        SendForgotSecurityAnswerEmailCommand command = new SendForgotSecurityAnswerEmailCommand(username.toLowerCase(), password, provider,
            puslService, delegate);
        command.execute();
    }

    /**
     * Every one of the six strings must be non-blank. The forgot package's
     * ChangeSecurityAnswerCommand is fully qualified to avoid clashing with the imported account
     * version.
     */
    public void changeSecurityAnswer(String username, String password, String sessionToken, String securitytoken,
        String securityQuestionID, String newAnswer, CommandDelegate delegate)
    {
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)
            || StringUtils.isBlank(sessionToken) || StringUtils.isBlank(securitytoken)
            || StringUtils.isBlank(securityQuestionID) || StringUtils.isBlank(newAnswer)) {
            throw new IllegalStateException("Some of the parameters to 'validateForgotSecurityAnswerToken' were null or empty");
        }

        com.fentafen.gua.forgot.ChangeSecurityAnswerCommand command = new com.fentafen.gua.forgot.ChangeSecurityAnswerCommand(username.toLowerCase(), password,
            sessionToken, securitytoken, securityQuestionID, newAnswer, provider, puslService, delegate);
        command.execute();
    }

    public void checkCardExistence(String email, String password,
                                   String firstName, String lastName,
                                   String ssn, Date dateOfBirth, CommandDelegate delegate) {
        // dateOfBirth is checked against null separately, since isBlank applies only to strings.
        if (StringUtils.isBlank(email) ||
            StringUtils.isBlank(password) ||
            StringUtils.isBlank(lastName) ||
            dateOfBirth == null ||
            StringUtils.isBlank(ssn)) {
            throw new IllegalStateException("One of the parameters passed into the checkCardExistence() call was empty or null");
        }

        CheckCardExistenceCommand command = new CheckCardExistenceCommand(provider, puslService, email.toLowerCase(),
            password, firstName, lastName, ssn, dateOfBirth, delegate);
        command.execute();
    }

    /**
     * This is the short form with credentials only; the command is built through its
     * two-credential constructor.
     */
    public void checkCardExistence(String email, String password, CommandDelegate delegate) {
        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            throw new IllegalStateException("One of the parameters passed into the checkCardExistence() call was empty or null");
        }

        CheckCardExistenceCommand command = new CheckCardExistenceCommand(provider, puslService, email.toLowerCase(),
            password, delegate);
        command.execute();
    }

    public void cardIDProofWithCVV(String email, String password, String ccNumber, String last4CCNumber, String cvv, CommandDelegate delegate) {
        // All five strings must be non-blank, and email is lowercased before it reaches the
        // command.
        if (StringUtils.isBlank(email) ||
            StringUtils.isBlank(password) ||
            StringUtils.isBlank(ccNumber) ||
            StringUtils.isBlank(last4CCNumber) ||
            StringUtils.isBlank(cvv)) {
            throw new IllegalStateException("One of the parameters passed into the cardIDProofWithCVV() call was empty or null");
        }

        CVVIDProofCommand command = new CVVIDProofCommand(provider, puslService,
            email.toLowerCase(), password, ccNumber, last4CCNumber, cvv, delegate);
        command.execute();
    }

    /**
     * This is the long form, which adds name, SSN and birth date. Every value must be present, and
     * dateOfBirth is checked for null.
     */
    public void cardIDProofWithCVV(String email, String password, String firstName, String lastName,
                                      String ssn, Date dateOfBirth,
                                      String ccNumber, String last4CCNumber, String cvv, CommandDelegate delegate) {
        if (StringUtils.isBlank(email) ||
            StringUtils.isBlank(password) ||
            StringUtils.isBlank(firstName) ||
            StringUtils.isBlank(lastName) ||
            dateOfBirth == null ||
            StringUtils.isBlank(ssn) ||
            StringUtils.isBlank(ccNumber) ||
            StringUtils.isBlank(last4CCNumber) ||
            StringUtils.isBlank(cvv)) {
            throw new IllegalStateException("One of the parameters passed into the cardIDProofWithCVV() call was empty or null");
        }

        CVVIDProofCommand command = new CVVIDProofCommand(provider, puslService,
            email.toLowerCase(), password, firstName, lastName, ssn, dateOfBirth, ccNumber, last4CCNumber, cvv,
            delegate);
        command.execute();
    }

    /**
     * It mirrors the long cardIDProofWithCVV form without a CVV, and it has the same presence
     * checks.
     */
    public void validateCard(String email, String password, String firstName, String lastName,
                                   String ssn, Date dateOfBirth,
                                   String ccNumber, String last4CCNumber, CommandDelegate delegate) {
        if (StringUtils.isBlank(email) ||
            StringUtils.isBlank(password) ||
            StringUtils.isBlank(firstName) ||
            StringUtils.isBlank(lastName) ||
            dateOfBirth == null ||
            StringUtils.isBlank(ssn) ||
            StringUtils.isBlank(ccNumber) ||
            StringUtils.isBlank(last4CCNumber)) {
            throw new IllegalStateException("One of the parameters passed into the validateCard() call was empty or null");
        }

        ValidateCardCommand command = new ValidateCardCommand(provider, puslService,
            email.toLowerCase(), password, firstName, lastName, ssn, dateOfBirth, ccNumber, last4CCNumber,
            delegate);
        command.execute();
    }

    /**
     * This is the short form; email, password and both card values must be non-blank.
     */
    public void validateCard(String email, String password, String ccNumber, String last4CCNumber, CommandDelegate delegate) {
        if (StringUtils.isBlank(email) ||
            StringUtils.isBlank(password) ||
            StringUtils.isBlank(ccNumber) ||
            StringUtils.isBlank(last4CCNumber)) {
            throw new IllegalStateException("One of the parameters passed into the validateCard() call was empty or null");
        }

        ValidateCardCommand command = new ValidateCardCommand(provider, puslService,
            email.toLowerCase(), password, ccNumber, last4CCNumber, delegate);
        command.execute();
    }

}
