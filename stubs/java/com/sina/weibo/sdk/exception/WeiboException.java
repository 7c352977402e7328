// Stand-in for the Weibo SDK (not served): a failed sign-in or API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
