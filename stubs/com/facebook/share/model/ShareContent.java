// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
package com.facebook.share.model;

public abstract class ShareContent {
}
