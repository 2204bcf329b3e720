/*
 * Keeps one shared instance of each of five repositories in static fields, so code anywhere in the
 * app can reach them without passing the Application around. init builds all five from a single
 * Application, and each getter returns whatever init last stored.
 */
package de.dorrotix.eakte.room;

import android.app.Application;

import de.dorrotix.eakte.room.repo.AddressDataRepo;
import de.dorrotix.eakte.room.repo.CalendarDataRepo;
import de.dorrotix.eakte.room.repo.DossierDataRepo;
import de.dorrotix.eakte.room.repo.DossierDocumentRepo;
import de.dorrotix.eakte.room.repo.PeriodDataRepo;

/**
 * Static holder for five repositories. init must run before any getter is used, otherwise every
 * getter returns null.
 */
public class RoomHelper {
    /**
     * These static fields are written only by init and each is read by its matching getter.
     */
    private static AddressDataRepo repoAddressData;
    private static DossierDataRepo repoDossierData;
    private static PeriodDataRepo repoPeriodData;
    private static CalendarDataRepo repoCalendarData;
    private static DossierDocumentRepo repoDossierDocument;

    /**
     * A second call replaces all five repositories with new instances.
     */
    public static void init(Application application){
        // All five repositories are given the same Application.
        repoAddressData = new AddressDataRepo(application);
        repoDossierData = new DossierDataRepo(application);
        repoPeriodData = new PeriodDataRepo(application);
        repoCalendarData = new CalendarDataRepo(application);
        repoDossierDocument = new DossierDocumentRepo(application);
    }

    /**
     * Getters never create a repository on demand; they return the field as it is.
     */
    public static AddressDataRepo getRepoAddressData() {
        return repoAddressData;
    }

    public static DossierDataRepo getRepoDossierData() {
        return repoDossierData;
    }

    public static PeriodDataRepo getRepoPeriodData() {
        return repoPeriodData;
    }

    public static CalendarDataRepo getRepoCalendarData() {
        return repoCalendarData;
    }

    public static DossierDocumentRepo getRepoDossierDocument() {
        return repoDossierDocument;
    }
}
