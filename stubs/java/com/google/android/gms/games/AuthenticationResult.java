// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

public final class AuthenticationResult
{
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }
}
