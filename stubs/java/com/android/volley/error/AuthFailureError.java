// Stand-in for the Volley fork (not served): the error getHeaders()/getParams() may throw.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }
}
