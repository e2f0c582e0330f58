package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.fenvevo.base.analytics.di.BaseAnalyticsScope;
import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.di.ToothpickBaseAnalyticsModule;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.identity.di.IdentityScope;
import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

import events.EventListener;
import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The SDK's core state: opens the SDK's Toothpick scope with its reader and analytics modules, starts
 * monitoring and the identity library, and answers the SDK's settings.
 */
public class ReaderModuleCoreState {
    private static ReaderModuleCoreState instance;
    private final Context context;
    private final Scope scope;
    private boolean appInBackground;

    private ReaderModuleCoreState(Context context) {
        this.context = context;
        instance = this;
        // A new start replaces the last one, with everything that its scopes made.
        Toothpick.closeScope(ReaderModuleCoreState.class);
        Toothpick.closeScope(BaseAnalyticsScope.class);
        Toothpick.closeScope(IdentityScope.class);
        scope = Toothpick.openScope(ReaderModuleCoreState.class);
        // The identity library signs the merchant in; tokens that can no longer be refreshed end the session.
        new IdentityModuleInjectionManager(context, SumUpAPI::logout);
        scope.installModules(new Module() {
            {
                bind(TokenProvider.class).toProviderInstance(() -> IdentityModuleInjectionManager.getInstance().get(TokenProvider.class));
            }
        });
        scope.installModules(new ToothpickBaseAnalyticsModule(context, new SdkEventBus(), false),
                new ToothpickReaderModuleCoreModule(context));
        PackageInfo app;
        try {
            app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        new MonitoringInjectionManager(context, new AppConfiguration(context.getPackageName(), app.versionCode, app.versionName, false));
        String deviceId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class)
                .init("production", UUID.nameUUIDFromBytes(deviceId.getBytes()));
    }

    /** Starts the SDK for the app; called from SumUpState.init. */
    public static void start(Context context) {
        new ReaderModuleCoreState(context.getApplicationContext());
    }

    public static ReaderModuleCoreState Instance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public <T> T get(Class<T> type) {
        return scope.getInstance(type);
    }

    public void inject(Object target) {
        Toothpick.inject(target, scope);
    }

    /** The SDK runs inside another app. */
    public boolean isSDK() {
        return true;
    }

    public boolean isRegisterApp() {
        return false;
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    public static String getReceiptsUrl() {
        return "https://receipts.localhost/";
    }

    public static boolean isProxyMode() {
        return false;
    }

    public static String getApiTransactionGatewayUrl() {
        return "https://gateway.localhost/";
    }

    /** The SDK's event bus; its parts' events are posted on it. */
    static final class SdkEventBus extends EventBus implements EventListener {
        @Override
        public void onEvent(Object event) {
            post(event);
        }
    }
}
