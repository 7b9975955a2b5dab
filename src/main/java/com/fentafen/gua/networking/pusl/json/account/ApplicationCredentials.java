package com.fentafen.gua.networking.pusl.json.account;

/**
 * The application part of a create request; it carries no values of its own.
 */
public class ApplicationCredentials {
}
