/*
 * A singleton that downloads one gallery Article from a URL the caller gives and reports the
 * result as a code. fetch enqueues the OkHttp request. The callback parses the body with Gson and
 * replaces gallery only when the parse gives a non-null article. It then notifies observers with 1
 * on success or -1 otherwise. getCurrentGallery returns the last stored article, which starts as
 * an empty Article.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class GalleryViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(GalleryViewModel.class);
    
    private static GalleryViewModel instance;
    
    private Article gallery;
    
    /**
     * Creates the only instance on first use. Unlike the other view models, it takes no Context.
     */
    public static GalleryViewModel getInstance() {
        if(instance == null) {
            instance = new GalleryViewModel();
        }
        
        return instance;
    }
    
    private GalleryViewModel() {
        gallery = new Article();
    }
    
    public Article getCurrentGallery() {
        return gallery;
    }
    
    /**
     * Uses the URL exactly as given and appends nothing to it.
     */
    public void fetch(String url) {
        Request request = new Request.Builder().url(url).build();
        LOGI(TAG, "fetching gallery at: " + url);
        Settings.getOkHttpClient().newCall(request).enqueue(galleryCallback);
    }
    
    private Callback galleryCallback = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            LOGE(TAG, "onFailure()");
            notifyObservers(GalleryViewModelObserver.PLAYER_GALLERY_FAILURE);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Only a successful status reads the body. Any other status closes the body and falls
            // through to the failure notice.
            if (response.isSuccessful()) {
                LOGE(TAG, "onResponse() - successful");
                try {
                    // A null parse result, as well as any exception, falls through to the failure
                    // notice below and leaves the stored gallery as it was.
                    Article downloaded = new Gson().fromJson(response.body().string(), Article.class);

                    LOGE(TAG,"After Gallery - " + (downloaded != null ? downloaded.title : null));
                    if(downloaded != null){
                        gallery = downloaded;
                        // Returning here stops the failure notice at the end from also firing.
                        notifyObservers(GalleryViewModelObserver.PLAYER_GALLERY_SUCCESS);
                        return;
                    }
                    else LOGI(TAG, "Gallery is null");
                } catch (Exception e) {
                    LOGI(TAG,"Error downloading gallery. try/catch");
                    e.printStackTrace();
                }
            } else {
                response.body().close();
            }
            notifyObservers(GalleryViewModelObserver.PLAYER_GALLERY_FAILURE);
        }
    };
    
    /**
     * Success is 1 and failure is -1, and notifyObservers passes the same code on as the result
     * argument.
     */
    public interface GalleryViewModelObserver extends BaseViewModelObserver {
        public final static int PLAYER_GALLERY_SUCCESS = 1;
        public final static int PLAYER_GALLERY_FAILURE = -1;
        
        public void onGalleryDownloadResult(int result);
        public void downloadGallery(String url);
    }
    
    /**
     * Each known id leads to onGalleryDownloadResult with that id as its argument, and any other
     * id notifies nobody. Each observer must implement GalleryViewModelObserver for the cast to
     * succeed.
     */
    public List<BaseViewModelObserver> notifyObservers(int messageId) {
        List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);
        if (messageId == GalleryViewModelObserver.PLAYER_GALLERY_SUCCESS) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((GalleryViewModelObserver) obj).onGalleryDownloadResult(GalleryViewModelObserver.PLAYER_GALLERY_SUCCESS);
            }
        }

        else if (messageId == GalleryViewModelObserver.PLAYER_GALLERY_FAILURE) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((GalleryViewModelObserver) obj).onGalleryDownloadResult(GalleryViewModelObserver.PLAYER_GALLERY_FAILURE);
            }
        }

        return observersLocal;
    }

}
