package com.fenvevo.merchant.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLoggerStub;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.data.network.config.model.Configuration;
import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptFeatureFlag;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScannerFactory;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.device.model.MobileDeviceInfo;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.LocationHelper;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.helpers.ReaderPreferencesMigrationHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationServicesHealthTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader;
import com.fenvevo.merchant.reader.network.SSLOkHttpClientFactory;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.receipts.core.ReceiptsAPI;
import com.fenvevo.receipts.core.ReceiptsService;

import decode.DefaultImageDecoder;

import di.ModuleBinding;
import di.ToothpickModule;

import bitmap.cache.DefaultDiskCache;

import download.DefaultImageDownloader;

import filename.HashFileNameGenerator;

import gmslocation.LocationClient;
import gmslocation.LocationSettings;

import http.HttpClient;

import imageloader.DisplayOptions;
import imageloader.Loader;
import imageloader.LoaderConfig;
import imageloader.LoaderDefaults;
import imageloader.LoaderEngine;

import inject.InstanceProvider;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import logging.Logs;

import cache.BitmapLruCache;

import playservices.PlayServices;
import playservices.PlayServicesVersion;

import storage.StorageDirs;

/**
 * Toothpick module that contains the dependencies of the module READER
 */
public class ToothpickReaderModuleCoreModule extends ToothpickModule {

    /**
     * Binds the READER dependencies. Providers defined here run only when their type is requested.
     * They resolve other types through ReaderModuleCoreState, so those types must be registered
     * there by the time they are first asked for.
     */
    public ToothpickReaderModuleCoreModule(final Context context) {
        super();
        ModuleBinding contextBinding = bind(Context.class);
        contextBinding.instance = context;
        contextBinding.mode = ModuleBinding.ScopeType.INSTANCE;
        ModuleBinding httpClientBinding = bind(HttpClient.class);
        httpClientBinding.providerInstance = new InstanceProvider<HttpClient>() {
            @Override
            public HttpClient get() {
                try {
                    return SSLOkHttpClientFactory.get(context);
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        };
        // The provider is marked as supplying a singleton, so the SSL client factory is not meant
        // to run per injection.
        httpClientBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        httpClientBinding.providesSingleton = true;
        // The platform LocationManager is looked up once, at module construction, rather than
        // through a provider.
        bind(LocationManager.class).toInstance(getLocationManager(context));
        bind(LocationServicesHealthTracker.class).singleton();
        // A result of 0 means that Google Play services are available
        if (LocationHelper.hasGoogleLocationServicesAPI() && PlayServices.api.isPlayServicesAvailable(context, PlayServicesVersion.CODE) == 0) {
            ModuleBinding locationClientBinding = bind(LocationClient.class);
            locationClientBinding.instance = new LocationClient(context);
            locationClientBinding.mode = ModuleBinding.ScopeType.INSTANCE;
            ModuleBinding locationSettingsBinding = bind(LocationSettings.class);
            locationSettingsBinding.instance = new LocationSettings(context);
            locationSettingsBinding.mode = ModuleBinding.ScopeType.INSTANCE;
            ModuleBinding locationManagerBinding = bind(com.fenvevo.merchant.reader.location.LocationManager.class);
            locationManagerBinding.implementationClass = GoogleLocationServicesManager.class;
            locationManagerBinding.mode = ModuleBinding.ScopeType.CLASS;
            locationManagerBinding.singleton();
        } else {
            ModuleBinding locationManagerBinding = bind(com.fenvevo.merchant.reader.location.LocationManager.class);
            locationManagerBinding.implementationClass = AndroidLocationManager.class;
            locationManagerBinding.mode = ModuleBinding.ScopeType.CLASS;
            locationManagerBinding.singleton();
        }
        ModuleBinding imageLoaderBinding = bind(Loader.class);
        imageLoaderBinding.providerInstance = new InstanceProvider<Loader>() {
            @Override
            public Loader get() {
                // Double-checked creation of the process-wide Loader.instance, so concurrent first
                // calls share one loader.
                if (Loader.instance == null) {
                    synchronized (Loader.class) {
                        if (Loader.instance == null) {
                            Loader.instance = new Loader();
                        }
                    }
                }
                Loader imageLoader = Loader.instance;
                // Once a configuration is attached, the shared loader is returned as is. The
                // defaults below are then never reapplied, even if the configuration was attached
                // by other code.
                if (imageLoader.configuration != null) {
                    return imageLoader;
                }
                DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
                optionsBuilder.considerExifParams = true;
                optionsBuilder.cacheInMemory = true;
                DisplayOptions options = optionsBuilder.build();

                LoaderConfig.Builder config = new LoaderConfig.Builder(context);
                config.defaultDisplayImageOptions = options;
                // The downloader is set before the defaults step, so the DefaultImageDownloader
                // fallback further down does not replace it. Building it resolves HttpClient,
                // which runs the HttpClient provider above first.
                config.imageDownloader = new OkHttpImageDownloader(context, ReaderModuleCoreState.Instance().get(HttpClient.class));

                // Fill the remaining settings of the configuration with defaults
                if (config.taskExecutor == null) {
                    config.taskExecutor = LoaderDefaults.createExecutor(3, 3, 1);
                } else {
                    config.customTaskExecutor = true;
                }
                if (config.cachedTaskExecutor == null) {
                    config.cachedTaskExecutor = LoaderDefaults.createExecutor(3, 3, 1);
                } else {
                    config.customCachedTaskExecutor = true;
                }
                if (config.diskCache == null) {
                    if (config.fileNameGenerator == null) {
                        config.fileNameGenerator = new HashFileNameGenerator();
                    }
                    File baseCacheDir = StorageDirs.getCacheDirectory(config.context, false);
                    File individualCacheDir = new File(baseCacheDir, "uil-images");
                    // The reserve cache is the "uil-images" folder inside the first cache
                    // directory. If that folder neither exists nor can be created, the base
                    // directory is used directly.
                    File reserveCacheDir = individualCacheDir.exists() || individualCacheDir.mkdir()
                            ? individualCacheDir : baseCacheDir;
                    // The primary disk cache lives in the directory returned for the true flag.
                    // The reserve directory comes from the call with false.
                    File cacheDir = StorageDirs.getCacheDirectory(config.context, true);
                    config.diskCache = new DefaultDiskCache(cacheDir, reserveCacheDir, config.fileNameGenerator);
                }
                if (config.memoryCache == null) {
                    ActivityManager activityManager = (ActivityManager) config.context.getSystemService(Context.ACTIVITY_SERVICE);
                    int memoryClass = activityManager.getMemoryClass();
                    // The large-heap flag comes from the app's manifest. When it is set, the cache
                    // is sized from the large memory class instead of the normal one.
                    boolean largeHeap = (config.context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                    // An eighth of the available app memory
                    int cacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
                    config.memoryCache = new BitmapLruCache(cacheSize);
                }
                if (config.imageDownloader == null) {
                    config.imageDownloader = new DefaultImageDownloader(config.context);
                }
                if (config.imageDecoder == null) {
                    config.imageDecoder = new DefaultImageDecoder(false);
                }
                if (config.defaultDisplayImageOptions == null) {
                    config.defaultDisplayImageOptions = new DisplayOptions.Builder().build();
                }
                LoaderConfig configuration = new LoaderConfig(config, null);
                // Second check under the loader's lock. If another thread attached a configuration
                // while this one was being built, the new configuration and its caches are dropped
                // and only a warning is logged.
                synchronized (imageLoader) {
                    if (imageLoader.configuration == null) {
                        Logs.debug("Initialize ImageLoader with configuration");
                        imageLoader.engine = new LoaderEngine(configuration);
                        imageLoader.configuration = configuration;
                    } else {
                        Logs.log(5, null,
                                "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
                    }
                }
                return imageLoader;
            }
        };
        imageLoaderBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        imageLoaderBinding.providesSingleton = true;
        ModuleBinding emvCardReaderControllerBinding = bind(EmvCardReaderController.class);
        emvCardReaderControllerBinding.implementationClass = EmvCardReaderController.class;
        emvCardReaderControllerBinding.mode = ModuleBinding.ScopeType.CLASS;
        emvCardReaderControllerBinding.singleton();
        ModuleBinding rpcManagerBinding = bind(rpcManager.class);
        rpcManagerBinding.providerInstance = new InstanceProvider<rpcManager>() {
            @Override
            public rpcManager get() {
                return null;
            }
        };
        rpcManagerBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        ModuleBinding readerCoreManagerBinding = bind(ReaderCoreManager.class);
        readerCoreManagerBinding.providerInstance = new InstanceProvider<ReaderCoreManager>() {
            @Override
            public ReaderCoreManager get() {
                // Instance lifetime is decided by ReaderCoreManager.getInstance, because this
                // binding is not marked as providing a singleton.
                return ReaderCoreManager.getInstance(context);
            }
        };
        readerCoreManagerBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        bind(ReaderPreferencesManager.class).singleton();
        bind(IdentityPreferencesManager.class).singleton();
        bind(IdentityModel.class).singleton();
        bind(AffiliateModel.class).singleton();
        bind(ReaderAffiliateHelper.class).singleton();
        bind(ReaderConfigurationModel.class).singleton();
        // The setup controller, firmware update controller and BluetoothHelper are bound to their
        // own classes without being marked singleton, unlike the neighbouring bindings.
        ModuleBinding setupControllerBinding = bind(CardReaderSetupController.class);
        setupControllerBinding.implementationClass = CardReaderSetupController.class;
        setupControllerBinding.mode = ModuleBinding.ScopeType.CLASS;
        ModuleBinding firmwareUpdateControllerBinding = bind(CardReaderFirmwareUpdateController.class);
        firmwareUpdateControllerBinding.implementationClass = CardReaderFirmwareUpdateController.class;
        firmwareUpdateControllerBinding.mode = ModuleBinding.ScopeType.CLASS;
        ModuleBinding qualityIndicatorBinding = bind(ReaderQualityIndicatorEventHandler.class);
        qualityIndicatorBinding.implementationClass = ReaderQualityIndicatorEventHandler.class;
        qualityIndicatorBinding.mode = ModuleBinding.ScopeType.CLASS;
        qualityIndicatorBinding.singleton();
        ModuleBinding troubleshootingModelBinding = bind(BtTroubleshootingModel.class);
        troubleshootingModelBinding.implementationClass = BtTroubleshootingModel.class;
        troubleshootingModelBinding.mode = ModuleBinding.ScopeType.CLASS;
        troubleshootingModelBinding.singleton();
        ModuleBinding metricsHelperBinding = bind(CardReaderMetricsHelper.class);
        metricsHelperBinding.implementationClass = CardReaderMetricsHelper.class;
        metricsHelperBinding.mode = ModuleBinding.ScopeType.CLASS;
        metricsHelperBinding.singleton();
        ModuleBinding bluetoothHelperBinding = bind(BluetoothHelper.class);
        bluetoothHelperBinding.implementationClass = BluetoothHelper.class;
        bluetoothHelperBinding.mode = ModuleBinding.ScopeType.CLASS;
        ModuleBinding bluetoothStateChangeHelperBinding = bind(BluetoothStateChangeHelper.class);
        bluetoothStateChangeHelperBinding.implementationClass = BluetoothStateChangeHelper.class;
        bluetoothStateChangeHelperBinding.mode = ModuleBinding.ScopeType.CLASS;
        bluetoothStateChangeHelperBinding.singleton();

        ModuleBinding sharedPreferencesBinding = bind(SharedPreferences.class);
        sharedPreferencesBinding.providerInstance = new InstanceProvider<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                // Stored values are kept under this file name. Changing it starts from empty
                // preferences and loses earlier values. MODE_PRIVATE limits the file to this app.
                return context.getSharedPreferences("kaching_user_preferences", Context.MODE_PRIVATE);
            }
        };
        sharedPreferencesBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;

        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);
        bind(PaymentController.class).singleton();
        bind(CardReaderBTSmartDiscoveryController.class).singleton();
        bind(CardReaderHelper.class).singleton();
        ModuleBinding troubleshootingPresenterBinding = bind(BtTroubleshootingContract.Presenter.class);
        troubleshootingPresenterBinding.implementationClass = BtTroubleshootingPresenter.class;
        troubleshootingPresenterBinding.mode = ModuleBinding.ScopeType.CLASS;
        bind(CardReaderPaymentFlowController.class).singleton();
        ModuleBinding receiptsServiceBinding = bind(ReceiptsService.class);
        receiptsServiceBinding.providerInstance = new InstanceProvider<ReceiptsAPI>() {
            @Override
            public ReceiptsAPI get() {
                return initReceiptsApi(context);
            }
        };
        receiptsServiceBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        bind(PermissionUtils.class).singleton();
        bind(PermissionDialogHelper.class).singleton();
        bind(AutoReceiptFeatureFlag.class).singleton();
        ModuleBinding smsReceiptPresenterBinding = bind(SendSmsReceiptPresenter.class);
        smsReceiptPresenterBinding.providerInstance = new InstanceProvider<SendSmsReceiptPresenter>() {
            @Override
            public SendSmsReceiptPresenter get() {
                // IdentityModel is resolved on every call, and a new presenter is built each time,
                // since this binding is not marked singleton.
                final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
                return new SendSmsReceiptPresenter(identityModel);
            }
        };
        smsReceiptPresenterBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        ModuleBinding monitoringLoggerBinding = bind(PythiaMonitoringLogger.class);
        monitoringLoggerBinding.providerInstance = new InstanceProvider<PythiaMonitoringLogger>() {
            @Override
            public PythiaMonitoringLogger get() {
                // In SDK mode a stub logger is returned and MonitoringInjectionManager is not
                // touched. Because the binding is marked as providing a singleton, this check
                // decides the logger for its lifetime.
                if (ReaderModuleCoreState.Instance().isSDK()) {
                    return new PythiaMonitoringLoggerStub();
                }
                return MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
            }
        };
        monitoringLoggerBinding.mode = ModuleBinding.ScopeType.PROVIDER_INSTANCE;
        monitoringLoggerBinding.providesSingleton = true;
    }

    /**
     * Access token and merchant code are read once, when the receipts API is built, so later
     * changes in IdentityModel are not seen by an already built instance. The token provider is
     * handed over only when the identity auth login flag is enabled; otherwise null is passed.
     */
    private ReceiptsAPI initReceiptsApi(final Context context) {
        // IdentityModel, TokenProvider, IdentityAuthLoginFeatureFlag and HttpClient must all be
        // resolvable from ReaderModuleCoreState when this runs.
        final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
        final TokenProvider tokenProvider = ReaderModuleCoreState.Instance().get(TokenProvider.class);
        IdentityAuthLoginFeatureFlag identityAuthLoginFeatureFlag = ReaderModuleCoreState.Instance().get(IdentityAuthLoginFeatureFlag.class);
        final Configuration configuration = new Configuration(
                identityModel.getAccessToken(),
                ReaderModuleCoreState.getReceiptsUrl(),
                identityModel.getMerchantCode(),
                identityAuthLoginFeatureFlag.isEnabled() ? tokenProvider
                        : null
        );

        // Device fields are gathered into the DeviceInformation that accompanies the receipts
        // configuration. Only the app version and bundle identifier need the context.
        final MobileDeviceInfo deviceInfo = new MobileDeviceInfo();
        final DeviceInformation deviceInformation = new DeviceInformation.Builder(deviceInfo.getLanguage(),
                deviceInfo.getDeviceId(),
                deviceInfo.getDeviceManufacturer(),
                deviceInfo.getDeviceModel(),
                deviceInfo.getSystemName(),
                deviceInfo.getSystemVersion(),
                deviceInfo.getAppVersionName(context),
                deviceInfo.getBundleIdentifier(context))
                .build();

        HttpClient httpClient = ReaderModuleCoreState.Instance().get(HttpClient.class);
        return new ReceiptsAPI.Builder(configuration, deviceInformation, httpClient)
                .build();
    }

    /**
     * Cast of the platform location system service.
     */
    private LocationManager getLocationManager(final Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
