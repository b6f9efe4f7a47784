package com.galvano.backend;

import org.json.JSONObject;

/**
 * The backend stand-in's call for the account screens: an email account's password changed, when
 * the current one is given (-100 no such account, -101 a wrong password).
 */
public final class AccountScreensApi {
    private AccountScreensApi() {
    }

    static void register() {
        Backend.route("POST", "/account/email/password/change", request -> {
            int gameCode = CommonApi.authorizedGame(request).code;
            String email = request.require("email");
            AccountApi.Account account = AccountApi.findBy(gameCode, AccountApi.EMAIL, email);
            if (account == null) throw new Backend.ApiError(-100, "UNREGISTERD_USER");
            if (!account.password.equals(request.params.optString("pw"))) throw new Backend.ApiError(-101, "WRONG_PWD");
            account.password = request.require("new_pw");
            return new JSONObject();
        });
    }
}
