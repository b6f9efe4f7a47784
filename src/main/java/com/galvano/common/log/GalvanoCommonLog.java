package com.galvano.common.log;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;

/**
 * The common-log module's settings, taken from the SDK: the market the game was started with.
 */
public class GalvanoCommonLog {
    private static final GalvanoCommonLog INSTANCE = new GalvanoCommonLog();

    public static GalvanoCommonLog getInstance() {
        return INSTANCE;
    }

    /** The numeric code of the game's market, 0 before the SDK is initialised. */
    public int getMarketId() {
        Market market = JoypleGameInfoManager.GetInstance().getMarket();
        return market == null ? 0 : (Integer) market.getMarketCode(true);
    }
}
