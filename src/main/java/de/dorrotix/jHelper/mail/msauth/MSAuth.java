/*
 * Wraps the MSAL single-account public client so a user can sign in to the mail scopes and obtain
 * access tokens. `init` creates the client asynchronously, and once it exists `loadAccount`
 * inspects the cached account. With no account it starts an interactive sign-in, with an account
 * whose email claim differs from the login hint it signs out and then signs in again, and with a
 * matching account it reports success. `signIn`, `signOut` and both token methods return silently
 * while the client is still null, so `init` must have completed first. Every outcome is reported
 * through one static `OnResultCallback` shared by all instances, and the singleton comes from
 * `initializeInstance` and `getInstance`.
 */
package de.dorrotix.jHelper.mail.msauth;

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

import de.dorrotix.jHelper.Logger;

import java.util.Arrays;

public class MSAuth {

    /**
     * Requested on every sign-in, interactive and silent token call, so each token covers IMAP,
     * SMTP sending and EWS together.
     */
    private static final String[] SCOPES = {"https://outlook.office.com/IMAP.AccessAsUser.All", "https://outlook.office.com/SMTP.Send",
            "https://outlook.office.com/EWS.AccessAsUser.All"};

    /**
     * Static, so it is shared by all instances and replaced by each `setOnResultCallback` call;
     * every path checks it for null, and results are dropped while none is set.
     */
    private static OnResultCallback _callback;

    /**
     * Stays null until `init`'s `onCreated` runs; the methods below return early while it is null.
     */
    private ISingleAccountPublicClientApplication mSingleAccountApp;
    /**
     * Opaque holder for callers; no method here reads it other than `getAccountObject`.
     */
    Object accObj = null;

    public void storeAccountObject(Object acc) {
        accObj = acc;
    }

    public Object getAccountObject() {
        return accObj;
    }

    public static void setOnResultCallback(OnResultCallback callback) {
        _callback = callback;
    }

    private static MSAuth instance;

    /**
     * Returns null until `initializeInstance` has run once.
     */
    public static MSAuth getInstance() {
        return instance;
    }

    public static void initializeInstance(Context context) {
        // Only the first call creates the instance; later calls keep the existing one.
        if (instance == null) {
            instance = new MSAuth();
        }
    }

    /**
     * `res` is the resource id of the MSAL configuration. Creation is asynchronous; on success the
     * client is stored and `loadAccount` runs immediately with the same hint, so the whole sign-in
     * flow starts from this one call.
     */
    public void init(final Activity act, int res, final String loginHint) {
        PublicClientApplication.createSingleAccountPublicClientApplication(act, res, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
            @Override
            public void onCreated(ISingleAccountPublicClientApplication application) {
                mSingleAccountApp = application;
                loadAccount(act, loginHint);
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("init:", exception);
                if (_callback != null) {
                    _callback.onError(exception);
                }
            }
        });
    }

    void signIn(Activity activity, String loginHint) {
        if (mSingleAccountApp == null) {
            return;
        }
        // The hint pre-fills the account, and `Prompt.WHEN_REQUIRED` lets MSAL decide whether UI
        // is shown; success arrives at `onAcquireToken` through the interactive callback.
        final SignInParameters signInParameters = SignInParameters.builder()
                .withActivity(activity)
                .withScopes(Arrays.asList(SCOPES))
                .withLoginHint(loginHint)
                .withPrompt(Prompt.WHEN_REQUIRED)
                .withCallback(getAuthInteractiveCallback())
                .build();
        mSingleAccountApp.signIn(signInParameters);
    }

    /**
     * The action runs only after the listener's `onSignOut`, which lets `loadAccount` start a new
     * sign-in once the old account is gone; on error the action is not run.
     */
    public void signOut(final Runnable onSignOutAction) {
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                if (_callback != null) {
                    _callback.onSignOut();
                }
                if (onSignOutAction != null) {
                    onSignOutAction.run();
                }
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("SignOutCallback:", exception);
                if (_callback != null) {
                    _callback.onError(exception);
                }
            }
        });
    }

    public void acquireTokenSilent() {
        if (mSingleAccountApp == null) {
            return;
        }
        // The current account is looked up first because the silent request needs both the account
        // and its authority.
        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                if (activeAccount == null) {
                    if (_callback != null) {
                        // A missing account is reported as an `IllegalStateException`, not an
                        // `MsalException`.
                        _callback.onError(new IllegalStateException("No account is signed in"));
                    }
                    return;
                }
                final AcquireTokenSilentParameters silentParameters = new AcquireTokenSilentParameters.Builder()
                        .withScopes(Arrays.asList(SCOPES))
                        .withCallback(getAuthSilentCallback())
                        .forceRefresh(true)
                        .fromAuthority(activeAccount.getAuthority())
                        .forAccount(activeAccount)
                        .build();

                mSingleAccountApp.acquireTokenSilentAsync(silentParameters);
            }

            // Account changes are ignored on this path.
            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {

            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("acquireTokenSilent:", exception);
                if (_callback != null) {
                    _callback.onError(exception);
                }
            }
        });
    }

    public void acquireTokenInteractive(Activity activity) {
        if (mSingleAccountApp == null) {
            return;
        }
        // Shows the interactive UI without a login hint; the result goes to the same callback as
        // `signIn`.
        mSingleAccountApp.acquireToken(activity, SCOPES, getAuthInteractiveCallback());
    }

    /**
     * Decides between success, sign-in and re-sign-in. Example: cached email claim "a@x" with hint
     * "b@x" signs out and then signs in with "b@x"; a missing email claim is treated like a
     * mismatch.
     */
    private void loadAccount(final Activity act, final String loginHint) {
        if (mSingleAccountApp == null) {
            return;
        }
        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                if (activeAccount == null) {
                    signIn(act, loginHint);
                } else if (activeAccount.getClaims().get("email") == null || !activeAccount.getClaims().get("email").equals(loginHint)) {
                    Runnable signInAction = new Runnable() {
                        @Override
                        public void run() {
                            signIn(act, loginHint);
                        }
                    };
                    signOut(signInAction);
                } else {
                    if (_callback != null) {
                        _callback.onSuccess(activeAccount);
                    }
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                // Only a vanished account is forwarded, as `onSignOut`; a switch to another
                // account is not reported.
                if (currentAccount == null) {
                    if (_callback != null) {
                        _callback.onSignOut();
                    }
                }
            }

            @Override
            public void onError(MsalException exception) {
                Logger.log("loadAccount:", exception);
                if (_callback != null) {
                    _callback.onError(exception);
                }
            }
        });
    }

    /**
     * Unlike `getAuthInteractiveCallback`, success is reported as `onSuccess` with the account
     * rather than `onAcquireToken` with the full result.
     */
    private AuthenticationCallback getAuthInteractiveCallbackGraph(final Activity activity) {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                if (_callback != null) {
                    _callback.onSuccess(authenticationResult.getAccount());
                }
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Logger.log("getAuthInteractiveCallbackGraph:", exception);

                if (_callback != null) {
                    _callback.onError(exception);
                }
            }

            @Override
            public void onCancel() {
                if (_callback != null) {
                    _callback.onCancel();
                }
            }
        };
    }

    /**
     * Success passes the whole result, token and account, to `onAcquireToken`; a user abort maps
     * to `onCancel`.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                if (_callback != null) {
                    _callback.onAcquireToken(authenticationResult);
                }
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Logger.log("getAuthInteractiveCallback:", exception);

                if (_callback != null) {
                    _callback.onError(exception);
                }
            }

            @Override
            public void onCancel() {
                if (_callback != null) {
                    _callback.onCancel();
                }
            }
        };
    }

    /**
     * The silent flow has no cancel case; success and error map the same way as in the interactive
     * callback.
     */
    private SilentAuthenticationCallback getAuthSilentCallback() {
        return new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                if (_callback != null) {
                    _callback.onAcquireToken(authenticationResult);
                }
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Logger.log("getAuthSilentCallback:", exception);

                if (_callback != null) {
                    _callback.onError(exception);
                }
            }
        };
    }

    /**
     * `onSuccess` is for an already signed-in matching account, `onAcquireToken` for a new token,
     * `onError` for MSAL and missing-account failures, `onCancel` for an aborted interactive UI,
     * and `onSignOut` after a sign-out or when the account disappears.
     */
    public interface OnResultCallback {
        void onSuccess(IAccount account);

        void onAcquireToken(IAuthenticationResult result);

        void onError(Exception exception);

        void onCancel();

        void onSignOut();
    }
}
