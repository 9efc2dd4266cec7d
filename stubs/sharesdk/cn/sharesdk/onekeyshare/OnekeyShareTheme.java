/*
 * Stand-in for ShareSDK onekeyshare's OnekeyShareTheme (cn.sharesdk.onekeyshare), which no
 * registry serves: the look of the share sheet.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
