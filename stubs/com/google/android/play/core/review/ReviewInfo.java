// Stand-in for Play In-App Review's ReviewInfo (see ReviewManagerFactory): the token of one flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
