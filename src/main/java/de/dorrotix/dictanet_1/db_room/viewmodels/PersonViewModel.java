/*
 * Exposes all stored persons as one LiveData list, which the repository supplies once at
 * construction. Creation goes through the nested Factory, which builds the repository from the
 * Application, because the constructor is package-private.
 */
package de.dorrotix.dictanet_1.db_room.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;

import java.util.List;

public class PersonViewModel extends AndroidViewModel {

    private final LiveData<List<Person>> mObservable;

    PersonViewModel(Application application, final PersonRepo repository) {
        super(application);
        // The list is queried once, and later changes arrive through this same LiveData.
        mObservable = repository.getAll();
    }

    public LiveData<List<Person>> getObservable() {
        return mObservable;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final PersonRepo mRepository;

        public Factory(@NonNull Application application) {
            mApplication = application;
            // One repository per factory is shared by every ViewModel it creates.
            mRepository = new PersonRepo(application);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The cast is unchecked, so only PersonViewModel may be requested from this factory.
            return (T) new PersonViewModel(mApplication, mRepository);
        }
    }
}
