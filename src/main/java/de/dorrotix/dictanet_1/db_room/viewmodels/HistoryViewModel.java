/*
 * Holds three LiveData streams from the history repository: all dictation entries, a single entry
 * for today's dictation, and all address entries. All three are requested once, in the
 * constructor, so each getter returns the same object every time. The nested Factory supplies the
 * repository, because the package-private constructor cannot be reached by ViewModelProvider's
 * default creation.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.db_room.repo.HistoryRepo;

import java.util.List;

public class HistoryViewModel extends AndroidViewModel {

    private final LiveData<List<HistoryItem>> mObservableAllDictation;
    private final LiveData<HistoryItem> mObservableTodayDictation;
    private final LiveData<List<HistoryItem>> mObservableAddress;

    HistoryViewModel(Application application, HistoryRepo repo) {
        super(application);
        // All three queries start at construction, even if a screen observes only one of them.
        mObservableAllDictation = repo.getAllDictation();
        // This stream carries a single HistoryItem rather than a list, and Room emits null when no
        // row matches.
        mObservableTodayDictation = repo.getTodayDictation();
        mObservableAddress = repo.getAllAddress();
    }

    public LiveData<List<HistoryItem>> getObservableAllDictation() {

        return mObservableAllDictation;
    }
    public LiveData<HistoryItem> getObservableTodayDictation() {

        return mObservableTodayDictation;
    }
    public LiveData<List<HistoryItem>> getObservableAddress() {

        return mObservableAddress;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final HistoryRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            // A single HistoryRepo per factory is shared by every ViewModel this factory creates.
            mRepository = new HistoryRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // There is no check on modelClass, so requesting any class other than HistoryViewModel
            // fails with a ClassCastException at the caller.
            return (T) new HistoryViewModel(mApplication, mRepository);
        }
    }
}
