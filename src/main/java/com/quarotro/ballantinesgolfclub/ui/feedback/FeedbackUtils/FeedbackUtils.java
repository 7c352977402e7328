/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackUtils;

public class FeedbackUtils {
}
