package com.galvano.platform.billing;

/**
 * The currency a request item's price is kept in.
 */
public enum eMoneyType {
    USD
}
