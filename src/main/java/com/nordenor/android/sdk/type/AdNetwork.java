/*
 * Maps each supported ad network to the adapter that serves it and to an int level. Every constant
 * has its own class body overriding the abstract getSupport. That method builds a new adapter from
 * the network's JSON data and lets a JSONException from the adapter's constructor reach the
 * caller. The constructor argument fixes the level, and getApiLevel reads it back.
 */
package com.nordenor.android.sdk.type;

import com.nordenor.android.sdk.networks.AdNetworkSupport;
import com.nordenor.android.sdk.networks.adapters.RenviZoSupport;
import com.nordenor.android.sdk.networks.adapters.AdMobSupport;
import com.nordenor.android.sdk.networks.adapters.AdvertisingComSupport;
import com.nordenor.android.sdk.networks.adapters.AerServSupport;
import com.nordenor.android.sdk.networks.adapters.AirpushSupport;
import com.nordenor.android.sdk.networks.adapters.AmazonSupport;
import com.nordenor.android.sdk.networks.adapters.BrightRollSupport;
import com.nordenor.android.sdk.networks.adapters.CaulySupport;
import com.nordenor.android.sdk.networks.adapters.FacebookSupport;
import com.nordenor.android.sdk.networks.adapters.InMobiSupport;
import com.nordenor.android.sdk.networks.adapters.InnerActiveSupport;
import com.nordenor.android.sdk.networks.adapters.MisaVoSupport;
import com.nordenor.android.sdk.networks.adapters.MassiveImpactSupport;
import com.nordenor.android.sdk.networks.adapters.MillennialMediaSupport;
import com.nordenor.android.sdk.networks.adapters.MoPubSupport;
import com.nordenor.android.sdk.networks.adapters.MobFoxSupport;
import com.nordenor.android.sdk.networks.adapters.MojivaSupport;
import com.nordenor.android.sdk.networks.adapters.SmaatoSupport;
import com.nordenor.android.sdk.networks.adapters.TapItSupport;
import com.nordenor.android.sdk.networks.adapters.VdopiaSupport;
import com.nordenor.android.sdk.networks.adapters.VideMobSupport;
import com.nordenor.android.sdk.networks.adapters.VservSupport;
import com.nordenor.android.sdk.networks.adapters.VungleSupport;
import com.nordenor.android.sdk.networks.adapters.WapStartSupport;
import com.nordenor.android.sdk.networks.adapters.YOCSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The supports Advertising Networks.
 */
public enum AdNetwork {

    /**
     * Each constant with a body is an anonymous subclass, so getClass() is not AdNetwork.class;
     * use getDeclaringClass() when comparing types.
     */
    AD_MOB(9) {
        // final here only stops further overriding inside this constant's own anonymous class.
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            // Returns a new adapter on every call; nothing is cached per constant.
            return new AdMobSupport(data);
        }
    },
    /**
     * Levels may repeat: IN_MOBI, INNERACTIVE, MASSIVE_IMPACT, MOB_FOX, VDOPIA and BRIGHT_ROLL all
     * pass 8.
     */
    IN_MOBI(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new InMobiSupport(data);
        }
    },
    /**
     * SMAATO, YOC_PERFORMANCE and MOJIVA pass 5.
     */
    SMAATO(5) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new SmaatoSupport(data);
        }
    },
    MILLENNIAL_MEDIA(10) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MillennialMediaSupport(data);
        }
    },
    INNERACTIVE(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new InnerActiveSupport(data);
        }
    },
    YOC_PERFORMANCE(5) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new YOCSupport(data);
        }
    },
    /**
     * 4 is the lowest level shown, shared with CAULY and AMAZON.
     */
    TAP_IT(4) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new TapItSupport(data);
        }
    },
    /**
     * WAP_START and ADVERTISING_COM are the two constants at 7.
     */
    WAP_START(7) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new WapStartSupport(data);
        }
    },
    MOJIVA(5) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MojivaSupport(data);
        }
    },
    /**
     * AD_MOB, RENVIZO, VSERV_SDK, AIR_PUSH, VUNGLE, MO_PUB and FACEBOOK pass 9.
     */
    RENVIZO(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new RenviZoSupport(data);
        }
    },
    CAULY(4) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new CaulySupport(data);
        }
    },
    VSERV_SDK(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new VservSupport(data);
        }
    },
    MASSIVE_IMPACT(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MassiveImpactSupport(data);
        }
    },
    MOB_FOX(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MobFoxSupport(data);
        }
    },
    ADVERTISING_COM(7) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new AdvertisingComSupport(data);
        }
    },
    AIR_PUSH(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new AirpushSupport(data);
        }
    },
    VDOPIA(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new VdopiaSupport(data);
        }
    },
    VUNGLE(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new VungleSupport(data);
        }
    },
    AMAZON(4) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new AmazonSupport(data);
        }
    },
    BRIGHT_ROLL(8) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new BrightRollSupport(data);
        }
    },
    VIDE_MOB(10) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new VideMobSupport(data);
        }
    },
    /**
     * 15 is the highest level shown; no other constant passes more than 10.
     */
    AER_SERV(15) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new AerServSupport(data);
        }
    },
    MO_PUB(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MoPubSupport(data);
        }
    },
    /**
     * This constant builds MisaVoSupport. The adapter's class name does not follow the constant's
     * name, so find adapters through this mapping.
     */
    LIVE_RAIL(10) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new MisaVoSupport(data);
        }
    },
    /**
     * Declaration order fixes ordinal() and values(), so appending new networks after this one
     * keeps existing ordinals unchanged.
     */
    FACEBOOK(9) {
        @Override
        public final AdNetworkSupport getSupport(JSONObject data) throws JSONException {
            return new FacebookSupport(data);
        }
    };

    /**
     * Set once in the constructor and never changed.
     */
    private final int apiLevel;

    /**
     * Runs once per constant during class initialization, with the number in that constant's
     * parentheses.
     */
    AdNetwork(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    /**
     * This method is abstract, so every new constant must supply a body overriding it or the enum
     * will not compile.
     */
    public abstract AdNetworkSupport getSupport(JSONObject data) throws JSONException;

    /**
     * Returns the constructor argument unchanged, for example 9 for AD_MOB.
     */
    public int getApiLevel() {
        return apiLevel;
    }
}
