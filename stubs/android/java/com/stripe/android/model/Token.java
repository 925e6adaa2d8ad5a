// Stand-in for Stripe's Token: made from an accepted card; it keeps no card data but the last
// four digits.
package com.stripe.android.model;

import java.util.UUID;

public final class Token {

    private final String id;
    private final String type = "card";
    private final long created;
    private final boolean livemode = false;
    private final boolean used = false;
    private final String last4;

    public Token(Card card) {
        id = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        created = System.currentTimeMillis() / 1000;
        last4 = card.getLast4();
    }
}
