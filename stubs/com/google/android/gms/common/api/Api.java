// Stand-in for Google Play services Api (com.google.android.gms.common.api.Api): the token of an API
// that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
