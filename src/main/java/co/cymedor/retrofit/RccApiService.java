package co.cymedor.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import co.cymedor.Utils.Constants;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for RccApi on Constants.BASE_URL. Call.enqueue callbacks run on the
 * main thread, as Retrofit does on a device (off a device it would run them on OkHttp's threads).
 */
public class RccApiService {

    public static RccApi createService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(RccApi.class);
    }
}
