// Stand-in for Google Play services (API client): an API an API client is built for.
package com.google.android.gms.common.api;

public final class a {
}
