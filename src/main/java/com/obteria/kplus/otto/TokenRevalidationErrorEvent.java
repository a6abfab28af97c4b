/*
 * Carries a failed token revalidation: a flag for whether the expiry date has passed, and a
 * message, both fixed at construction.
 */
package com.obteria.kplus.otto;

public class TokenRevalidationErrorEvent {
    private boolean expiredDatePassed = false;
    private String message;
    
    public TokenRevalidationErrorEvent(boolean expired_date_pass, String message) {
        this.expiredDatePassed = expired_date_pass;
        this.message = message;
    }
    
    public boolean isExpireddatePassed() {
        return expiredDatePassed;
    }
    
    public String getMessage() {
        return message;
    }
}
