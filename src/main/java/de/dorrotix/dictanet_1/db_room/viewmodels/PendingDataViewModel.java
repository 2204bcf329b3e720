/*
 * Exposes all pending data rows as one LiveData list, which the repository supplies once when the
 * ViewModel is constructed. The nested Factory builds the repository from the Application, because
 * ViewModelProvider cannot reach the package-private constructor.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataRepo;

import java.util.List;

public class PendingDataViewModel extends AndroidViewModel {

    private final LiveData<List<PendingData>> mObservable;

    PendingDataViewModel(Application application, final PendingDataRepo repository) {
        super(application);
        // This LiveData is fetched once and stays the same object, so observers attached after a
        // configuration change see the current list.
        mObservable = repository.getAll();
    }

    public LiveData<List<PendingData>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final PendingDataRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            mRepository = new PendingDataRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked, so this factory may only be asked for a
            // PendingDataViewModel.
            return (T) new PendingDataViewModel(mApplication, mRepository);
        }
    }
}
