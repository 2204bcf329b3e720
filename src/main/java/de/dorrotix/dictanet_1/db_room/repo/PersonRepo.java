/*
 * Manages the person table and a set of static references derived from it: owner, favorite,
 * selected, a dummy contact and a mail contact, plus contact and speech-mail sub-lists.
 * setPersonList rebuilds these from a full list and creates and inserts the dummy and mail entries
 * when they are absent. The constructor runs it once on the disk executor after reading the owner.
 * Writes are queued on that executor, while favorite and selected change in memory at once.
 * Because the references are static, all instances and the static getters share them.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.PersonDao;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.room.AppExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonRepo extends AppRepository {

    /**
     * Shared by all instances. favorite and selected fall back to owner when unset or when their
     * person is deleted.
     */
    private static Person owner, favorite, selected, dummy, mail;
    private PersonDao dao;
    private static List<Person> persons;
    private static ArrayList<Person> persons_dn, persons_speech;
    private Context ctx;
    /**
     * Count of pinned persons from the last setPersonList; insert, update and delete do not change
     * it.
     */
    private int pinned;

    public PersonRepo(Application application) {
        super(application);

        ctx = application.getApplicationContext();
        dao = db.personDao();

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // create references
                owner = dao.getOwner();
                // getAllStatic queries synchronously, so it is called here on the disk executor
                // rather than on the constructing thread.
                getAllStatic();
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Get all person data
     */
    public LiveData<List<Person>> getAll() {

        return dao.getAllFull();
    }


    /**
     * Get static all person data
     */
    public void getAllStatic() {

        setPersonList(dao.getAllStatic());
    }


    /**
     * Get pinned count from person list
     */
    public int getPinnedCount() {

        return pinned;
    }


    /** -------------------------------------------------------------------------------------------
     * Delete
     */
    public void delete(final Person entity) {

        // remove picture file
        if (entity.getPic() != null) {

            File picFile = new File(entity.getPic());

            // The picture file is deleted on the calling thread, before the row delete is queued.
            if (picFile.exists()) FileHelper.delete(picFile);
        }

        // fall back to owner as favorite
        if (favorite == entity || entity.getFlg_fav()) selected = favorite = owner;

        // fall back to owner as selected
        if (selected == entity) selected = owner;

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Update Entity
     */
    public void update(final Person entity) {

        // This is an identity check: while the owner is still favorite, an unflagged entity may
        // become favorite if it is the first contact. The limit is 4 here because the entity is
        // already in the list, so three other entries plus this one give size 4.
        if (getFavoritePerson() == getOwnerPerson() && !entity.getFlg_fav()) {

            entity.setFlg_fav(isFirstContact(entity, false));
        }

        if (entity.getFlg_fav()) {

            // Only the in-memory favorite changes here; the stored flag comes from the entity
            // itself in the queued update.
            favorite = entity;
        }

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.update(entity);
            }
        });

    }


    /** -------------------------------------------------------------------------------------------
     * Insert Entity
     */
    public void insert(final Person entity) {

        if ((getFavoritePerson() != null) && (getFavoritePerson() == getOwnerPerson())) {

            // The limit is 3 because the entity is not yet in the list. With three existing
            // entries, the new person gets the favorite flag stored, but favorite itself stays as
            // it is until the next setPersonList.
            entity.setFlg_fav(isFirstContact(entity, true));
        }

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Change favorite person by Entity
     */
    public void changeFavorite(final Person entity) {

        final Person old_fav = getFavoritePerson();

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // Clears the old favorite first and sets the new one second, so passing the
                // current favorite leaves its flag true.
                dao.updateFavorite(old_fav.getId(), false);
                dao.updateFavorite(entity.getId(), true);
            }
        });

        // Memory is updated right away, before the queued flag changes reach the database.
        favorite = entity;
        selected = entity;
    }


    /** -------------------------------------------------------------------------------------------
     * Change password by Entity
     */
    public void updatePass(final Person entity, final String input) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                dao.updatePassword(entity.getId(), input);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * In case of receiving pid from e.g. invite message, store it for the person
     * @param entity person
     * @param pid    pid string
     */
    public void updatePid(final Person entity, final String pid) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // setPid returns the person, so the changed entity itself is written; the change
                // happens on the disk executor.
                dao.update(entity.setPid(pid));
            }
        });
    }


    public void updateOse(final Person entity, final boolean status) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                dao.updateOse(entity.getId(), status);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * set list of Raw Person Objects
     * @param persons_db  - List of Raw Person Objects
     */
    public void setPersonList(final List<Person> persons_db) {

        // Reset before counting, so repeated calls do not add up.
        pinned = 0;

        persons = persons_db;

        persons_speech = new ArrayList<>();
        persons_dn = new ArrayList<>();

        for (Person item : persons) {

            if (item.getFlg_pinned()) pinned++;

            // Each flagged person overwrites favorite and selected, so with several flagged
            // entries the last one in list order wins.
            if (item.getFlg_fav()) { setFavoritePerson(item); setSelectedPerson(getFavoritePerson());}

            // reference
            if (item.getType() == Person.Type.OWNER) {

                owner = item;

                // recalculate favorite overwrite old fav
                if ((favorite != null && favorite.getType() == Person.Type.OWNER)) {

                    // Swaps favorite for this list's owner object when the favorite was an owner,
                    // so identity checks against owner hold after a reload.
                    setFavoritePerson(item);
                    setSelectedPerson(getFavoritePerson());
                }
            }

            // reference
            if (item.getType() == Person.Type.MAIL) mail = item;

            // reference dummy contact
            if (item.getMail().equals("dummy@dummy.dummy")) dummy = item;

            // Only CONTACT and SPEECHMAIL entries go into the sub-lists. A stored dummy is typed
            // CONTACT, so it lands in persons_dn too.
            if (item.getType() == Person.Type.CONTACT) { persons_dn.add(item);}

            else if (item.getType() == Person.Type.SPEECHMAIL) persons_speech.add(item);
        }

        // create dummy contact
        if (dummy == null) {

            // dummy is static and is not reset here, so it is created only when neither an earlier
            // call nor a list entry set it. The queued insert does not add it to persons until a
            // later setPersonList.
            dummy  = new Person(ctx.getString(R.string.DUMMY_CONTACT_NAME), null, Person.Type.CONTACT);
            dummy.setMail("dummy@dummy.dummy");
            dummy.setPass("encrypted by vendor-example");

            // persistence
            insert(dummy);
        }

        // Mail
        if (mail == null) {

            // The mail contact's picture is copied from a raw resource into the contacts folder
            // under a generated name, and that path is stored on the person.
            String destPath = FileManager.contacts.getAbsolutePath() + File.separator + GeneralUtils.createPicName(false);
            File dstFile = FileManager.inputStreamToFileConverter(ctx.getResources().openRawResource(R.raw.mail), destPath);

            mail = new Person(ctx.getString(R.string.MAIL_CONTACT_NAME), dstFile.getAbsolutePath(), Person.Type.MAIL);

            // set communication flags for mail contact
            mail.setFlg_comm(Person.Right.MAIL);
            mail.setFlg_comm_cur(Person.Right.MAIL);
            mail.setFlg_comm_last(Person.Right.MAIL);

            // persistence
            insert(mail);
        }

        // fall back to owner
        if (favorite == null) setFavoritePerson(owner);

        // Runs after the favorite fallback, so selected also becomes owner when nothing was
        // flagged.
        if (selected == null) setSelectedPerson(getFavoritePerson());
    }


    public List<Person> getPersonList() {
        return persons;
    }

    public ArrayList<Person> getPersonListContact() { return persons_dn; }

    public ArrayList<Person> getPersonListSpeechMail() {
        return persons_speech;
    }

    public static Person getOwnerPerson() { return owner; }

    public static Person getMailPerson() { return mail; }


    public static Person getFavoritePerson() {
        return favorite;
    }

    public static void setFavoritePerson(Person p) {

        if (p != null) Logger.log("DNAND-2084 Set " + p.getName() + " as Favorite");

        favorite = p;
    }


    public static Person getDummyPerson() {
        return dummy;
    }

    public static Person getSelectedPerson() { return selected; }

    public static void setSelectedPerson (Person p) { selected = p; }


    public static Person getPersonByName(String name) {

        if (persons != null) {

            for (Person item : persons) {

                if (item.getName() != null && item.getName().equalsIgnoreCase(name)) return item;
            }
        }

        // When no name matches, the dummy contact is returned, not null; names are compared
        // ignoring case.
        return dummy;
    }


    public static Person getPersonById(int id) {

        if (persons != null) {

            for (Person item : persons) {

                if (item.getId() == id) return item;
            }
        }

        return dummy;
    }


    /**
     * checks whether the person is the first contact besides the default ones
     * @param person - person to check
     * @param insert - true while inserting, the person is not yet in the list
     *
     * @return true/false
     */
    public static boolean isFirstContact(Person person, boolean insert) {

        int listLimit = 4;

        if (insert) listLimit = 3;

        // True only when the owner is still favorite, the list has exactly listLimit entries, and
        // the person is neither the owner nor waiting on an invite.
        return favorite == owner && persons.size() == listLimit && person.getType() != Person.Type.OWNER && !person.hasPendingInvite();
    }


    /**
     * delete all data
     */
    public void nuke() {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {

            @Override
            public void run() {

                // Clears every table of the database, not only persons, on the disk executor.
                db.clearAllTables();
                // The static references are cleared after the tables, so the next setPersonList
                // recreates dummy and mail.
                owner = favorite = dummy = selected = mail = null;
                // New empty lists keep the list getters from returning null after the reset.
                persons = new ArrayList<>();
                persons_dn = new ArrayList<>();
                persons_speech = new ArrayList<>();
            }
        });
    }
}
