/*
 * Turns a server error status into a title and message taken from the app's string resources, and
 * flags the one status that signals an invalid token. The Context-only constructor gives the
 * generic error with status 999. The full constructor stores the given title, message and status,
 * then checkStatusCode overwrites the title in every case and the message in every case except
 * status 201 arriving with a non-null message. Setters change fields afterwards without re-running
 * the lookup, so setStatus does not refresh the title or message.
 */
package com.quarotro.ballantinesgolfclub.model;

import android.content.Context;

import com.quarotro.ballantinesgolfclub.R;

/**
 * Error model for errors thrown by server.
 */
public class ErrorMessage {

    String title;
    String message;
    /**
     * Boxed Integer; the switch below unboxes it, which holds in the constructors because both
     * assign it from an int.
     */
    Integer status;

    /**
     * Set true only by status 100 in checkStatusCode or through its setter; every other status
     * leaves it false.
     */
    boolean invalidtokenError = false;

    /**
     * Gives the same title, message and status that case 999 would set; ctx is used for lookups
     * only and is not kept.
     */
    public ErrorMessage(Context ctx) {
        this.title = ctx.getResources().getString(R.string.error_title);
        this.message = ctx.getResources().getString(R.string.main_general_error);
        this.status = 999;
    }

    /**
     * The title argument is always replaced below, so of the arguments only the status, and the
     * message for status 201, survive.
     */
    public ErrorMessage(String title, String message, int status, Context ctx) {
        this.title = title;
        this.message = message;
        this.status = status;

        checkStatusCode(ctx);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isInvalidtokenError() {
        return invalidtokenError;
    }

    public void setInvalidtokenError(boolean invalidtokenError) {
        this.invalidtokenError = invalidtokenError;
    }

    /**
     * Sets title and message for the status code.
     *
     * @param ctx context
     */
    private void checkStatusCode(Context ctx) {
        // Example: status 1303 gives error_title and reward_already_redeemed, while status 500
        // matches no case and falls to default, giving the generic pair.
        switch (status) {
            case 100:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                // Same text as the generic error, so callers can tell this case apart only through
                // isInvalidtokenError.
                invalidtokenError = true;
                break;
            case 101:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 102:
                // The social network account cannot be connected.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.cannot_connect_social);
                break;
            case 103:
                // The username or password provided is not correct.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.invalid_username_padsword);
                break;
            case 104:
                // The user profile has been deactivated.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.account_disabled);
                break;
            case 105:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 106:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 201:
                // The only case that uses validation_error_title instead of error_title.
                this.title = ctx.getResources().getString(R.string.validation_error_title);
                if (this.message == null) { // Keep the message that came with the error, if any.
                    this.message = ctx.getResources().getString(R.string.email_already_exist);
                }
                break;
            case 801:
                // A provided e-mail address is not in a valid format.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.incorrect_email);
                break;
            case 999:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 1001:
                // The e-mail address is not registered in the system.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.email_no_exist);
                break;
            case 1101:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.code_required);
                break;
            case 1102:
                // The reset code could not be validated.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.email_code_invalid);
                break;
            case 1201:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 1202:
                // The current user password is not correct.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.incorrect_password);
                break;
            case 1203:
                // The new and confirmation password do not match.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.password_no_match);
                break;
            case 1204:
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
            case 1302:
                // The reward is not available.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.reward_not_available);
                break;
            case 1303:
                // The reward is already redeemed.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.reward_already_redeemed);
                break;
            case 1304:
                // Another reward cannot be redeemed yet.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.cannot_redeem_reward_next_hours);
                break;
            // Any unlisted status lands here with the same text as 999, while the status field
            // keeps the code that came in.
            default:
                // Default messages.
                this.title = ctx.getResources().getString(R.string.error_title);
                this.message = ctx.getResources().getString(R.string.main_general_error);
                break;
        }

    }
}
