/*
 * Exposes one contact's subjects as LiveData, ordered by SubjectRepo.getAll with the most recently
 * used subject first and the rest alphabetical. The contact id is fixed when the Factory is built
 * and is passed to the constructor, so an instance always shows the same contact.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.Subject;
import de.dorrotix.dictanet_1.db_room.repo.SubjectRepo;

import java.util.List;

public class SubjectViewModel extends AndroidViewModel {

    private final LiveData<List<Subject>> mObservable;

    SubjectViewModel(Application application, final SubjectRepo repository, long contactId) {
        super(application);
        // The contact id is bound into the query once, so changing contacts needs a new ViewModel.
        mObservable = repository.getAll(contactId);
    }

    public LiveData<List<Subject>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final SubjectRepo mRepository;
        /**
         * ViewModelProvider returns an existing SubjectViewModel from the store without calling
         * the factory again, so a factory with a different contact id has no effect for the same
         * owner and key.
         */
        private final long mContactId;

        public Factory(@NonNull Application application, long contactId) {
            mApplication = application;
            mContactId = contactId;
            mRepository = new SubjectRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory may only be asked for a SubjectViewModel.
            return (T) new SubjectViewModel(mApplication, mRepository, mContactId);
        }
    }
}
