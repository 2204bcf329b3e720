/*
 * Exposes every FTP status row as one LiveData list, which the repository supplies once when the
 * ViewModel is built. Because the constructor is package-private and needs a repository,
 * ViewModelProvider can only create this class through the nested Factory.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.FTPStatus;
import de.dorrotix.dictanet_1.db_room.repo.FTPStatusRepo;

import java.util.List;

public class FTPStatusViewModel extends AndroidViewModel {

    private final LiveData<List<FTPStatus>> mObservable;

    FTPStatusViewModel(Application application, final FTPStatusRepo repository) {
        super(application);
        // The query is fetched once, and later database changes arrive through this same LiveData
        // object.
        mObservable = repository.getAll();
    }

    public LiveData<List<FTPStatus>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final FTPStatusRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            // A factory builds one repository and shares it with every ViewModel it creates.
            mRepository = new FTPStatusRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked, so this factory may only be asked for an
            // FTPStatusViewModel.
            return (T) new FTPStatusViewModel(mApplication, mRepository);
        }
    }
}
