// Stand-in for the Facebook SDK's ShareContent: what a share dialog shares (ShareLinkContent,
// SharePhotoContent).
package com.facebook.share.model;

public abstract class ShareContent {
}
