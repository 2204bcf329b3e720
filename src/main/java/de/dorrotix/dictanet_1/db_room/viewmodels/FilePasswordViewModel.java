/*
 * Exposes every stored file password as one LiveData list, which the repository supplies once at
 * construction. The package-private constructor needs a repository, so ViewModelProvider must use
 * the nested Factory, which builds the repository from the Application.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.FilePassword;
import de.dorrotix.dictanet_1.db_room.repo.FilePasswordRepo;

import java.util.List;

public class FilePasswordViewModel extends AndroidViewModel {

    private final LiveData<List<FilePassword>> mObservable;

    FilePasswordViewModel(Application application, final FilePasswordRepo repository) {
        super(application);
        // The query is fetched only here, and further changes reach observers through the same
        // LiveData.
        mObservable = repository.getAll();
    }

    public LiveData<List<FilePassword>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final FilePasswordRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            mRepository = new FilePasswordRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and the result is cast without a check, so this factory may
            // only be asked for a FilePasswordViewModel.
            return (T) new FilePasswordViewModel(mApplication, mRepository);
        }
    }
}
