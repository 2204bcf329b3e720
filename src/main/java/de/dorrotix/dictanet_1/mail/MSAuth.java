/*
 * Wraps a single-account MSAL client that signs a user in and gets OAuth tokens for IMAP, SMTP and
 * EWS access, reporting each outcome through one static OnResultCallback. Callers first call
 * initializeInstance and then init with an activity and a login hint. init creates the client
 * asynchronously, and only once it exists does loadAccount check the cached account. From there it
 * reports success, signs in, or signs out and then signs in. signIn, signOut, acquireTokenSilent
 * and acquireTokenInteractive all return at once while the client is still null, so calls made
 * before creation finishes do nothing.
 */
package de.dorrotix.dictanet_1.mail;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SignInParameters;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.jHelper.Logger;

import java.util.Arrays;

/**
 * Helper class for MS Outlook OAuth authentication.
 */
public class MSAuth {

    /**
     * Single listener for every result. onSuccess comes from loadAccount when the cached account
     * already matches the hint. Token results from sign-in, silent and interactive requests all
     * arrive through onAcquireToken instead.
     */
    public interface OnResultCallback {
        void onError(Exception ex);
        void onSuccess(IAccount account);
        void onAcquireToken(IAuthenticationResult authResult);
        void onSignOut();
        void onCancel();
    }

    /**
     * The listener is static, so it is shared by every MSAuth and replaced by each
     * setOnResultCallback call. Every dispatch checks it for null, so with no listener set, errors
     * are only logged and other results are dropped.
     */
    private static OnResultCallback _callback;
    public static void setOnResultCallback(OnResultCallback callback) { _callback = callback; }

    /**
     * Holds any object the caller parks here; nothing in this class reads it.
     */
    Object accObj = null;
    public void storeAccountObject(Object o) { this.accObj = o; }
    public Object getAccountObject() { return this.accObj; }

    /**
     * getInstance returns null until initializeInstance has run once.
     */
    private static MSAuth instance = null;
    public static MSAuth getInstance() { return instance; }

    /**
     * Only the first call creates the instance; later calls keep the existing one.
     */
    public static void initializeInstance(final Context appCtx) {
        if(instance == null) {
            instance = new MSAuth();
        }
    }

    /**
     * Every token path (sign-in, silent and interactive) requests this same scope set.
     */
    private static final String[] SCOPES = {
            "https://outlook.office.com/IMAP.AccessAsUser.All",
            "https://outlook.office.com/SMTP.Send",
            "https://outlook.office.com/EWS.AccessAsUser.All",
    };


    /* Azure AD v2 Configs */
    private ISingleAccountPublicClientApplication mSingleAccountApp;

    /**
     * The client is built from the raw auth_config_single_account resource and delivered to a
     * listener, so mSingleAccountApp is set later and loadAccount runs only after creation
     * succeeds. If creation fails, the error is logged and forwarded, and the client stays null.
     */
    public void init(final Activity act, final String loginHint) {
        PublicClientApplication.createSingleAccountPublicClientApplication(act,
                R.raw.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        loadAccount(act, loginHint);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Logger.log("init:", exception);
                        if(_callback != null) _callback.onError(exception);
                    }
                });

    }

    /**
     * Starts an interactive sign-in prefilled with loginHint, using Prompt.WHEN_REQUIRED. It uses
     * the shared interactive callback, so a successful sign-in reaches the listener as
     * onAcquireToken, not onSuccess.
     */
    void signIn(Activity act, String loginHint) {
        if (mSingleAccountApp == null) return;
        SignInParameters parameters = SignInParameters.builder()
                .withActivity(act)
                .withScopes(Arrays.asList(SCOPES))
                .withLoginHint(loginHint)
                .withPrompt(Prompt.WHEN_REQUIRED)
                .withCallback(getAuthInteractiveCallback())
                .build();
        mSingleAccountApp.signIn(parameters);
    }

    /**
     * onSignOutAction runs only after a successful sign-out, and after the listener's onSignOut.
     * On error it is never run, so a sign-in chained from loadAccount does not start.
     */
    public void signOut(final Runnable onSignOutAction) {
        if (mSingleAccountApp == null) return;
        

        mSingleAccountApp.signOut( new ISingleAccountPublicClientApplication.SignOutCallback() {
                    @Override
                    public void onSignOut() {
                        if(_callback != null) _callback.onSignOut();

                        if(onSignOutAction != null) {
                            onSignOutAction.run();
                        }
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Logger.log("SignOutCallback:", exception);
                        if(_callback != null) _callback.onError(exception);
                    }
                });
    }

    /**
     * Looks up the cached account first, because the silent request needs both the account and its
     * authority. forceRefresh(true) asks for a new token rather than a cached one. With no account
     * signed in, the listener gets an IllegalStateException and no request is made.
     */
    public void acquireTokenSilent() {
        if (mSingleAccountApp == null) return;

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {

            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                if (activeAccount == null) {
                    if(_callback != null) _callback.onError(new IllegalStateException("No account is signed in"));
                    return;
                }
                AcquireTokenSilentParameters parameters = new AcquireTokenSilentParameters.Builder()
                        .withScopes(Arrays.asList(SCOPES))
                        .withCallback(getAuthSilentCallback())
                        .forceRefresh(true)
                        .fromAuthority(activeAccount.getAuthority())
                        .forAccount(activeAccount)
                        .build();

                mSingleAccountApp.acquireTokenSilentAsync(parameters);
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                // ignore
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("acquireTokenSilent:", exception);
                if(_callback != null) _callback.onError(exception);
            }
        });
    }

    public void acquireTokenInteractive(final Activity act) {
        if (mSingleAccountApp == null) return;
        mSingleAccountApp.acquireToken(act,SCOPES, getAuthInteractiveCallback());
    }

    //
    // App-specific logic, helper functions
    //
    private void loadAccount(final Activity act, final String loginHint) {
        if (mSingleAccountApp == null) return;

        // Picks the sign-in path from the cached account. With no account it calls signIn. If the
        // account's "email" claim equals loginHint, it reports onSuccess. Any other account,
        // including one with no email claim, is signed out, and signIn then runs from the sign-out
        // callback, so it starts only after the old account is gone.
        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                if (activeAccount == null) {
                    signIn(act, loginHint);
                } else {
                    // A different account is signed in: sign it out, then sign in with the hinted one
                    Object email = activeAccount.getClaims().get("email");
                    if(email == null || !email.equals(loginHint)) {
                        Runnable signInAction = new Runnable() {
                            @Override
                            public void run() {
                                signIn(act, loginHint);
                            }
                        };

                        signOut(signInAction);
                    } else {
                        if(_callback != null) _callback.onSuccess(activeAccount);
                    }
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                // Only the loss of the account is reported; a switch to a different account is
                // ignored.
                if (currentAccount == null) {
                     if(_callback != null) _callback.onSignOut();
                }
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("loadAccount:", exception);
                if(_callback != null) _callback.onError(exception);
            }
        });
    }

    /* Callback for an interactive request that reports the signed-in account. */
    private AuthenticationCallback getAuthInteractiveCallbackGraph(final Activity act) {
        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                // Unlike getAuthInteractiveCallback, success here reports just the account through
                // onSuccess, not the token result.
                if(_callback != null) _callback.onSuccess(authenticationResult.getAccount());
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("getAuthInteractiveCallbackGraph:", exception);
                if(_callback != null) _callback.onError(exception);
            }

            @Override
            public void onCancel() {
                if(_callback != null) _callback.onCancel();
            }
        };
    }

    /**
     * Shared by signIn and acquireTokenInteractive. Cancelling the UI reaches the listener as
     * onCancel, not onError.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                if(_callback != null) _callback.onAcquireToken(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("getAuthInteractiveCallback:", exception);
                if(_callback != null) _callback.onError(exception);
            }

            @Override
            public void onCancel() {
                if(_callback != null) _callback.onCancel();
            }
        };
    }

    private SilentAuthenticationCallback getAuthSilentCallback() {
        // Silent requests have no UI and therefore no cancel case; success and error map as in the
        // interactive callback.
        return new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                if(_callback != null) _callback.onAcquireToken(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("getAuthSilentCallback:", exception);
                if(_callback != null) _callback.onError(exception);
            }
        };
    }
}
