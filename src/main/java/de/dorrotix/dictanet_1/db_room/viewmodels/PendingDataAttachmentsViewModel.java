/*
 * Exposes all pending data attachment rows as one LiveData list, which the repository supplies
 * once when the ViewModel is constructed. ViewModelProvider cannot call the package-private
 * constructor, so the nested Factory creates the repository from the Application and passes it in.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;

import java.util.List;

public class PendingDataAttachmentsViewModel extends AndroidViewModel {

    private final LiveData<List<PendingDataAttachments>> mObservable;

    PendingDataAttachmentsViewModel(Application application, final PendingDataAttachmentsRepo repository) {
        super(application);
        // Observers receive later table changes through this one LiveData, with no second query.
        mObservable = repository.getAll();
    }

    public LiveData<List<PendingDataAttachments>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final PendingDataAttachmentsRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            // The repository lives as long as the factory and is shared by every ViewModel the
            // factory creates.
            mRepository = new PendingDataAttachmentsRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The cast is unchecked, so this factory may only be asked for a
            // PendingDataAttachmentsViewModel.
            return (T) new PendingDataAttachmentsViewModel(mApplication, mRepository);
        }
    }
}
