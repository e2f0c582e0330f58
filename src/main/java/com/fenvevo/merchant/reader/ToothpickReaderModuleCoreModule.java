/*
 * Registers the card reader module's dependency bindings with Toothpick. The constructor records
 * bindings for the application Context, Android system services, helpers, models and controllers;
 * some are kept once per scope and the rest give a new instance on each lookup. Several bindings
 * use anonymous providers that run lazily on first lookup and fetch other dependencies back
 * through ReaderModuleCoreState, so those dependencies must already be registered when the
 * provider runs. The location implementation is chosen once, at construction, from a Play services
 * check. The OkHttpClient looked up through ReaderModuleCoreState is used both by the image
 * loader's downloader and by the receipts API that initReceiptsApi assembles.
 */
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

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import toothpick.config.Binding;
import toothpick.config.Module;

import bitmap.cache.DefaultDiskCache;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import cache.BitmapLruCache;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Toothpick module that contains the dependencies of the module READER
 */
public class ToothpickReaderModuleCoreModule extends Module {

    /**
     * Most calls here only record a binding. The system LocationManager lookup, the Play services
     * check and, on that path, the two Play services clients run right away, when the module is
     * built.
     */
    public ToothpickReaderModuleCoreModule(final Context context) {
        super();
        // Bound as a fixed instance, so every injection of Context gets exactly the object passed
        // to this constructor.
        Binding contextBinding = bind(Context.class);
        contextBinding.toInstance(context);
        Binding httpClientBinding = bind(OkHttpClient.class);
        // providesSingletonInScope keeps the client returned by SSLOkHttpClientFactory and reuses
        // it within the scope instead of repeating the SSL setup on every lookup.
        httpClientBinding.toProviderInstance(new Provider<OkHttpClient>() {
            @Override
            public OkHttpClient get() {
                try {
                    return SSLOkHttpClientFactory.get(context);
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }).providesSingletonInScope();
        // The platform service is fetched once, here, and the same object is handed to every
        // consumer.
        bind(LocationManager.class).toInstance(getLocationManager(context));
        // Binding the class to itself in singleton scope means Toothpick builds it and keeps one
        // tracker per scope.
        bind(LocationServicesHealthTracker.class).singletonInScope();
        // A result of 0 means that Google Play services are available
        if (LocationHelper.hasGoogleLocationServicesAPI() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
            // Both the LocationHelper check and a zero status from Play services are needed. The
            // clients are created immediately, not on first lookup.
            bind(FusedLocationProviderClient.class).toInstance(new FusedLocationProviderClient(context));
            bind(SettingsClient.class).toInstance(new SettingsClient(context));
            // The module's own LocationManager interface, not android.location's, is mapped to the
            // fused-location implementation, one instance per scope.
            Binding locationManagerBinding = bind(com.fenvevo.merchant.reader.location.LocationManager.class);
            locationManagerBinding.to(GoogleLocationServicesManager.class).singletonInScope();
        } else {
            // Used whenever the LocationHelper check fails or Play services reports any nonzero
            // status. Consumers of the interface then get the platform-backed implementation
            // instead.
            Binding locationManagerBinding = bind(com.fenvevo.merchant.reader.location.LocationManager.class);
            locationManagerBinding.to(AndroidLocationManager.class).singletonInScope();
        }
        Binding imageLoaderBinding = bind(ImageLoader.class);
        imageLoaderBinding.toProviderInstance(new Provider<ImageLoader>() {
            @Override
            public ImageLoader get() {
                // The process-wide loader, shared by concurrent first calls.
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The ImageLoader singleton is shared by the whole process. If anything already
                // initialised it, it is returned with its existing configuration, and the setup
                // below is skipped.
                if (imageLoader.isInited()) {
                    return imageLoader;
                }
                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                // Images are rotated to match their EXIF orientation, and decoded bitmaps are also
                // kept in memory by default.
                optionsBuilder.considerExifParams(true);
                optionsBuilder.cacheInMemory(true);
                DisplayImageOptions options = optionsBuilder.build();

                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
                config.defaultDisplayImageOptions(options);
                // Building the downloader resolves OkHttpClient, which runs the OkHttpClient
                // provider above first.
                config.imageDownloader(new OkHttpImageDownloader(context, ReaderModuleCoreState.Instance().get(OkHttpClient.class)));

                // The caches; build() fills the remaining settings with the library's defaults.
                FileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
                // The false argument asks for the internal cache directory.
                // HashCodeFileNameGenerator names cached files after the hash code of the image
                // URI.
                File baseCacheDir = StorageUtils.getCacheDirectory(context, false);
                File individualCacheDir = new File(baseCacheDir, "uil-images");
                // The "uil-images" subfolder is used as the reserve directory if it exists or can
                // be created; otherwise the base cache directory itself is used.
                File reserveCacheDir = individualCacheDir.exists() || individualCacheDir.mkdir()
                        ? individualCacheDir : baseCacheDir;
                // The true argument prefers external storage for the main cache directory, so the
                // main and reserve directories can sit on different storage.
                File cacheDir = StorageUtils.getCacheDirectory(context, true);
                config.diskCache(new DefaultDiskCache(cacheDir, reserveCacheDir, fileNameGenerator));
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                // The flag is set when the manifest requests a large heap. In that case the larger
                // memory class is the basis for the cache size.
                boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                // An eighth of the available app memory
                int cacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
                // Worked example: memory class 192 and no large heap give 192 * 1048576 / 8 =
                // 25165824 bytes (24 MB), which is handed to BitmapLruCache.
                config.memoryCache(new BitmapLruCache(cacheSize));
                ImageLoaderConfiguration configuration = config.build();
                // init runs only on the first, uninitialised path, and the now configured loader
                // is returned. Later lookups are also served by providesSingletonInScope.
                imageLoader.init(configuration);
                return imageLoader;
            }
        }).providesSingletonInScope();
        Binding emvCardReaderControllerBinding = bind(EmvCardReaderController.class);
        // One EmvCardReaderController per scope, built by Toothpick from the class itself.
        emvCardReaderControllerBinding.to(EmvCardReaderController.class).singletonInScope();
        Binding rpcManagerBinding = bind(rpcManager.class);
        rpcManagerBinding.toProviderInstance(new Provider<rpcManager>() {
            @Override
            public rpcManager get() {
                return null;
            }
        });
        Binding readerCoreManagerBinding = bind(ReaderCoreManager.class);
        // There is no scope modifier, so getInstance(context) is called on every lookup. Whether
        // callers share one manager depends on getInstance.
        readerCoreManagerBinding.toProviderInstance(new Provider<ReaderCoreManager>() {
            @Override
            public ReaderCoreManager get() {
                return ReaderCoreManager.getInstance(context);
            }
        });
        // These classes are constructed by Toothpick itself and kept once per scope, so their
        // shared state, such as preferences and identity, is common to all injectors in that
        // scope.
        bind(ReaderPreferencesManager.class).singletonInScope();
        bind(IdentityPreferencesManager.class).singletonInScope();
        bind(IdentityModel.class).singletonInScope();
        bind(AffiliateModel.class).singletonInScope();
        bind(ReaderAffiliateHelper.class).singletonInScope();
        bind(ReaderConfigurationModel.class).singletonInScope();
        Binding setupControllerBinding = bind(CardReaderSetupController.class);
        // The setup and firmware update controllers carry no scope modifier, so each injection
        // receives a new controller, unlike the payment controllers bound as singletons further
        // down.
        setupControllerBinding.to(CardReaderSetupController.class);
        Binding firmwareUpdateControllerBinding = bind(CardReaderFirmwareUpdateController.class);
        firmwareUpdateControllerBinding.to(CardReaderFirmwareUpdateController.class);
        Binding qualityIndicatorBinding = bind(ReaderQualityIndicatorEventHandler.class);
        qualityIndicatorBinding.to(ReaderQualityIndicatorEventHandler.class).singletonInScope();
        Binding troubleshootingModelBinding = bind(BtTroubleshootingModel.class);
        troubleshootingModelBinding.to(BtTroubleshootingModel.class).singletonInScope();
        Binding metricsHelperBinding = bind(CardReaderMetricsHelper.class);
        metricsHelperBinding.to(CardReaderMetricsHelper.class).singletonInScope();
        Binding bluetoothHelperBinding = bind(BluetoothHelper.class);
        // BluetoothHelper is also unscoped, while BluetoothStateChangeHelper below is kept once
        // per scope.
        bluetoothHelperBinding.to(BluetoothHelper.class);
        Binding bluetoothStateChangeHelperBinding = bind(BluetoothStateChangeHelper.class);
        bluetoothStateChangeHelperBinding.to(BluetoothStateChangeHelper.class).singletonInScope();

        Binding sharedPreferencesBinding = bind(SharedPreferences.class);
        sharedPreferencesBinding.toProviderInstance(new Provider<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                // The file name must stay exactly as written, or values saved earlier under that
                // name are no longer found. MODE_PRIVATE limits access to this app.
                return context.getSharedPreferences("kaching_user_preferences", Context.MODE_PRIVATE);
            }
        });

        // A bare bind maps the class to itself without scope, so a new scanner factory and a new
        // migration helper are built for each injection.
        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);
        bind(PaymentController.class).singletonInScope();
        bind(CardReaderBTSmartDiscoveryController.class).singletonInScope();
        bind(CardReaderHelper.class).singletonInScope();
        Binding troubleshootingPresenterBinding = bind(BtTroubleshootingContract.Presenter.class);
        // The presenter contract is resolved to BtTroubleshootingPresenter, with a new presenter
        // per injection.
        troubleshootingPresenterBinding.to(BtTroubleshootingPresenter.class);
        bind(CardReaderPaymentFlowController.class).singletonInScope();
        Binding receiptsServiceBinding = bind(ReceiptsService.class);
        receiptsServiceBinding.toProviderInstance(new Provider<ReceiptsAPI>() {
            @Override
            public ReceiptsAPI get() {
                // There is no scope modifier, so each lookup builds a new ReceiptsAPI with the
                // access token and merchant code current at that moment.
                return initReceiptsApi(context);
            }
        });
        bind(PermissionUtils.class).singletonInScope();
        bind(PermissionDialogHelper.class).singletonInScope();
        bind(AutoReceiptFeatureFlag.class).singletonInScope();
        Binding smsReceiptPresenterBinding = bind(SendSmsReceiptPresenter.class);
        smsReceiptPresenterBinding.toProviderInstance(new Provider<SendSmsReceiptPresenter>() {
            @Override
            public SendSmsReceiptPresenter get() {
                // IdentityModel is resolved when the presenter is requested, not when the module
                // is built. Each lookup creates a separate presenter.
                final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
                return new SendSmsReceiptPresenter(identityModel);
            }
        });
        Binding monitoringLoggerBinding = bind(PythiaMonitoringLogger.class);
        monitoringLoggerBinding.toProviderInstance(new Provider<PythiaMonitoringLogger>() {
            @Override
            public PythiaMonitoringLogger get() {
                // In SDK mode a stub logger is returned instead of the one from
                // MonitoringInjectionManager. Because of providesSingletonInScope, whichever
                // logger the first lookup yields is kept for the scope.
                if (ReaderModuleCoreState.Instance().isSDK()) {
                    return new PythiaMonitoringLoggerStub();
                }
                return MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
            }
        }).providesSingletonInScope();
    }

    /**
     * Builds the API in three steps: a Configuration from the identity data and receipts URL, a
     * DeviceInformation from MobileDeviceInfo, then both combined with the shared OkHttpClient in
     * ReceiptsAPI.Builder.
     */
    private ReceiptsAPI initReceiptsApi(final Context context) {
        // IdentityModel, TokenProvider, IdentityAuthLoginFeatureFlag and OkHttpClient must all be
        // resolvable from ReaderModuleCoreState when this runs.
        final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
        final TokenProvider tokenProvider = ReaderModuleCoreState.Instance().get(TokenProvider.class);
        IdentityAuthLoginFeatureFlag identityAuthLoginFeatureFlag = ReaderModuleCoreState.Instance().get(IdentityAuthLoginFeatureFlag.class);
        // The TokenProvider is always fetched, but it is passed on only when the identity auth
        // login flag is enabled. Otherwise null goes in its place, and only the access token read
        // at this moment is supplied.
        final Configuration configuration = new Configuration(
                identityModel.getAccessToken(),
                ReaderModuleCoreState.getReceiptsUrl(),
                identityModel.getMerchantCode(),
                identityAuthLoginFeatureFlag.isEnabled() ? tokenProvider
                        : null
        );

        // Device details are gathered again on every call. The app version name and bundle
        // identifier need the context, while the other values do not.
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

        // This is the same lookup the image downloader uses, so both share whatever client
        // ReaderModuleCoreState returns.
        OkHttpClient httpClient = ReaderModuleCoreState.Instance().get(OkHttpClient.class);
        return new ReceiptsAPI.Builder(configuration, deviceInformation, httpClient)
                .build();
    }

    private LocationManager getLocationManager(final Context context) {
        // The cast is on the framework LOCATION_SERVICE. It is called once, when the constructor
        // binds LocationManager.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
