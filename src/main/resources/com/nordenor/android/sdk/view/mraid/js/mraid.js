/*
 * MRAID bridge of the ad view: the creative calls window.mraid, which forwards to the view's
 * Java object "adServerMRAIDbridge"; the view calls back mraid.setState, mraid.setViewable,
 * mraid.fireEvent, mraid.fireError and mraid.nativeDialogCallback.
 */
(function () {
    var bridge = window.adServerMRAIDbridge;
    var STATES = {1: 'loading', 2: 'default', 3: 'expanded', 4: 'hidden'};
    var state = 'loading';
    var viewable = false;
    var listeners = {};
    var expandProperties = {useCustomClose: false, isModal: true};
    var dialogCallback = null;

    function log(message) {
        if (bridge) {
            bridge.logEntry('mraid.js: ' + message);
        }
    }

    function fire(event, args) {
        var list = listeners[event] || [];
        for (var i = 0; i < list.length; i++) {
            try {
                list[i].apply(null, args || []);
            } catch (e) {
                log('listener error ' + e);
            }
        }
    }

    var mraid = {
        getVersion: function () {
            return '1.0';
        },
        getState: function () {
            return state;
        },
        isViewable: function () {
            return viewable;
        },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        open: function (url) {
            bridge.open(url);
        },
        expand: function (url) {
            if (url) {
                bridge.expand(url);
            } else {
                bridge.expand();
            }
        },
        close: function () {
            bridge.close();
        },
        useCustomClose: function (useCustomClose) {
            expandProperties.useCustomClose = !!useCustomClose;
            bridge.setExpandProperties(JSON.stringify(expandProperties));
        },
        getExpandProperties: function () {
            return expandProperties;
        },
        setExpandProperties: function (properties) {
            for (var key in properties) {
                expandProperties[key] = properties[key];
            }
            bridge.setExpandProperties(JSON.stringify(expandProperties));
        },
        getPlacementType: function () {
            return mraid.placementType || 'inline';
        },
        setPlacementType: function (typeCode) {
            mraid.placementType = typeCode === 1 ? 'interstitial' : 'inline';
            bridge.setPlacementType(typeCode);
        },
        showNativeDialog: function (message, buttons, callback) {
            dialogCallback = callback;
            bridge.showNativeMessageDialog(message, buttons);
        },
        getDirectFileDownload: function () {
            return bridge.getDirectFileDownload();
        },
        setDirectFileDownload: function (enable, subId) {
            bridge.setDirectFileDownload(!!enable, subId || null);
        },

        /* Called by the view. */
        setState: function (stateCode) {
            var newState = STATES[stateCode] || state;
            if (newState !== state) {
                state = newState;
                fire('stateChange', [state]);
            }
        },
        setViewable: function (isViewable) {
            if (viewable !== isViewable) {
                viewable = isViewable;
                fire('viewableChange', [viewable]);
            }
        },
        fireEvent: function (event) {
            fire(event, []);
        },
        fireError: function (message) {
            fire('error', [message, '']);
        },
        nativeDialogCallback: function (result) {
            if (dialogCallback) {
                var callback = dialogCallback;
                dialogCallback = null;
                callback(result);
            }
        }
    };

    window.onerror = function (message) {
        if (bridge) {
            bridge.sendJSErrorMessage(String(message));
        }
    };

    window.mraid = mraid;
})();
