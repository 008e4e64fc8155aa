// Stand-in for Yandex AppMetrica (com.yandex.metrica): only the members the app calls; it collects and sends nothing.
package com.yandex.metrica;

import android.content.Context;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
    }
}
