package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Access to Google Drive through a Google account on the device. Tokens come from the account
 * manager for the scope "oauth2:" + scope; when the user must first agree, getToken throws a
 * UserRecoverableAuthException carrying the consent intent.
 */
public class DriveAccountCredential {

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final String accountName;
    private final String scope;

    public DriveAccountCredential(Context context, String accountName, String scope) {
        this.context = context;
        this.accountName = accountName;
        this.scope = scope;
    }

    /** Intent of the system account picker, limited to Google accounts. */
    public Intent createAccountPickerIntent() {
        Account selected = accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
        return AccountManager.newChooseAccountIntent(selected, null, new String[] {ACCOUNT_TYPE}, true, null,
                null, null, null);
    }

    public String getToken() throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        AccountManagerFuture<Bundle> future = manager.getAuthToken(new Account(accountName, ACCOUNT_TYPE),
                "oauth2:" + scope, null, false, null, null);
        Bundle result;
        try {
            result = future.getResult();
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException("Sign-in cancelled");
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException("Account error: " + e.getMessage());
        }
        Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
        if (consent != null) {
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName);
        }
        return token;
    }

    /** Drops a token the account manager handed out, so the next getToken asks for a new one. */
    public void invalidateToken(String token) {
        if (token != null) {
            AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
        }
    }
}
