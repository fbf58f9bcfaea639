/*
 * Turns a configured list of display sections and holders of loaded Firebase records into
 * CollectionViewSection objects, each a header (a title and, for events, a day) plus the view
 * models shown under it. The main entry point first copies every record kind it may need out of
 * the holders into typed lists, then dispatches on each configured section's type string to one
 * builder per record kind and appends what that builder returns, in configuration order. Each
 * builder runs the same shape of pipeline: optional organization, tag and id filters applied in
 * sequence, a sort, then wrapping every surviving record in its view model with the originating
 * section attached. Events differ by also filtering on date bounds and on the user's schedule, and
 * by splitting results into one section per calendar day. Results are handed to a
 * CompletionHandler rather than returned.
 */
package com.dorsavia.eventcast.model.other_objects;

import android.util.Log;

import com.dorsavia.eventcast.helpers.AppHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewGroupVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.GameVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.NotificationVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.PerformerVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.PersonVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.SpeakerVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ToDoVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingPromptVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One header plus the items shown beneath it. The static methods below create instances and fill
 * them in place through these public fields; nothing here copies or freezes the lists afterwards.
 */
public class CollectionViewSection {

    /**
     * Start of the calendar day that groups the events in this section. In this file it is set
     * only by the event builder for its per-day sections, and stays null for title-only and
     * non-event sections. The event builder compares it with the next event's day to decide
     * whether to append to this section or open a new one.
     */
    public Date headerDate = null;
    /**
     * Text for the header: the configured section or group title, or, for an event day section,
     * that day formatted by TimeHelper's month-day-year formatter.
     */
    public String headerTitle = null;
    public String headerImage = null;

    /**
     * The configured section this one was built from; the same object is also passed to every view
     * model so each item knows which section produced it. Stays null for sections built from view
     * groups.
     */
    public App.Display.View.List.Section appDisplayViewListSection = null;

    /**
     * View models to display under the header, in display order. Typed as Object because the
     * builders put different view model kinds here. Most builders replace this list with a freshly
     * built one; the links branch adds to the default list directly.
     */
    public ArrayList<Object> objects = new ArrayList<>();

    /**
     * Builds one section per view group in input order, each titled with the group's title and
     * holding exactly one AppDisplayViewGroupVM that wraps the whole group, with null passed as
     * that view model's second argument. An empty input gives an empty result, and no
     * appDisplayViewListSection is attached to these sections.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsForAppDisplayViewGroups(ArrayList<App.Display.ViewGroup> appDisplayViewGroups){

        ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        for (App.Display.ViewGroup appDisplayViewGroup : appDisplayViewGroups) {
            CollectionViewSection collectionViewSection = new CollectionViewSection();
            collectionViewSection.headerTitle = appDisplayViewGroup.title;
            ArrayList<Object> someObjects = new ArrayList<Object>();
            someObjects.add(new AppDisplayViewGroupVM(appDisplayViewGroup,null));
            collectionViewSection.objects = someObjects;

            collectionViewSections.add(collectionViewSection);

        }

        return collectionViewSections;
    }

    /**
     * Builds sections for every configured list section, in order, and passes them to
     * completionHandler. All work runs on the calling thread before the handler is called, and the
     * handler is called exactly once with true; no path here reports false. A section whose type
     * matches none of the recognized strings contributes nothing and simply disappears from the
     * output. If any builder throws, the exception escapes before the handler runs, so the caller
     * receives no callback at all.
     */
    static public void collectionViewSectionsFromAppDisplayViewListSections(ArrayList<App.Display.View.List.Section> appDisplayViewListSections, ArrayList<FirebaseObjectsHolder> allFirebaseObjectsHolders,final CompletionHandler completionHandler){

        // Collects the output of every configured section in configuration order. A configured
        // section can add zero entries (unknown type), one entry, or several (an event title
        // section plus one section per day).
        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        // Each block below extracts one record kind the same way: look up the holder for that
        // class, leave the list empty when no holder was loaded so later filters just see nothing,
        // and copy only non-null elements that really are instances of the class. The one holder
        // variable is reassigned for every lookup, so each null check must stay directly after its
        // own reassignment.
        final ArrayList<Event> allRelevantEvents = new ArrayList<>();
        FirebaseObjectsHolder firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Event.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Event) {
                        allRelevantEvents.add((Event)object);
                    }
                }
            }
        }

        // User_Event records tie the current user to events; the event builder matches them to
        // events by eventId, both for the scheduled-only filter and to hand per-user state to each
        // EventVM.
        final ArrayList<User_Event> allRelevantUser_Events = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_Event.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof User_Event) {
                        allRelevantUser_Events.add((User_Event)object);
                    }
                }
            }
        }

        final ArrayList<User_ToDo> allRelevantUser_ToDos = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_ToDo.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof User_ToDo) {
                        allRelevantUser_ToDos.add((User_ToDo)object);
                    }
                }
            }
        }

        // Performers, people, resources, games and speakers below are extracted identically and
        // later filtered by organization, tags or ids in their own builders.
        final ArrayList<Performer> allRelevantPerformers = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Performer.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Performer) {
                        allRelevantPerformers.add((Performer)object);
                    }
                }
            }
        }

        final ArrayList<Person> allRelevantPeople = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Person.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Person) {
                        allRelevantPeople.add((Person)object);
                    }
                }
            }
        }

        final ArrayList<Resource> allRelevantResources = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Resource.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Resource) {
                        allRelevantResources.add((Resource)object);
                    }
                }
            }
        }

        // Notifications are extracted here but filtered only against the section's own
        // notification id list in their builder.
        final ArrayList<Notification> allRelevantNotifications = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Notification.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Notification) {
                        allRelevantNotifications.add((Notification)object);
                    }
                }
            }
        }

        final ArrayList<Game> allRelevantGames = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Game.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Game) {
                        allRelevantGames.add((Game)object);
                    }
                }
            }
        }

        final ArrayList<Speaker> allRelevantSpeakers = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Speaker.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof Speaker) {
                        allRelevantSpeakers.add((Speaker)object);
                    }
                }
            }
        }

        final ArrayList<ToDo> allRelevantToDos = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(ToDo.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof ToDo) {
                        allRelevantToDos.add((ToDo)object);
                    }
                }
            }
        }

        // Prompts and settings are filtered by id only; there is no organization or tag variant
        // for them.
        final ArrayList<UserSettingPrompt> allRelevantUserSettingPrompts = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(UserSettingPrompt.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof UserSettingPrompt) {
                        allRelevantUserSettingPrompts.add((UserSettingPrompt)object);
                    }
                }
            }
        }

        final ArrayList<UserSetting> allRelevantUserSettings = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(UserSetting.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof UserSetting) {
                        allRelevantUserSettings.add((UserSetting)object);
                    }
                }
            }
        }

        // User_UserSetting records are matched to settings by userSettingId; the settings builder
        // uses their valid flag for the valid-only filter and passes the matching record to each
        // UserSettingVM.
        final ArrayList<User_UserSetting> allRelevantUser_UserSettings = new ArrayList<>();
        firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_UserSetting.class,allFirebaseObjectsHolders);
        if (firebaseObjectsHolder != null) {
            for (Object object : firebaseObjectsHolder.allObjects()) {
                if (object != null) {
                    if (object instanceof User_UserSetting) {
                        allRelevantUser_UserSettings.add((User_UserSetting)object);
                    }
                }
            }
        }

        // Dispatch on the configured type string. Within each record kind the suffix picks the
        // single filter that is supplied: the all_in_app form uses the app-wide value held by
        // AppHelper, the with_organization_id, with_tag_ids and with_ids forms read the value from
        // the section itself, and every other filter argument is null, meaning no filtering on
        // that criterion. Matching is exact and case-sensitive, and type must be non-null because
        // equals is called on it.
        for (App.Display.View.List.Section appDisplayViewListSection : appDisplayViewListSections) {
            if (appDisplayViewListSection.type.equals("events_all_in_app")) {
                // For events the app-wide filter is the app's program id list rather than an
                // organization id. If AppHelper holds null program ids, no program filtering
                // happens at all and every event in range passes this stage.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(appDisplayViewListSection, allRelevantEvents, allRelevantUser_Events, AppHelper.getInstance().programIds, null,null,null));
            } else if (appDisplayViewListSection.type.equals("events_with_program_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(appDisplayViewListSection, allRelevantEvents, allRelevantUser_Events, appDisplayViewListSection.programIds(), null,null,null));
            } else if (appDisplayViewListSection.type.equals("events_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(appDisplayViewListSection, allRelevantEvents, allRelevantUser_Events, null, appDisplayViewListSection.tagIds(),null,null));
            } else if (appDisplayViewListSection.type.equals("events_with_ids")) {
                // Events by id: program, tag and location arguments are all null, so only the date
                // bounds, the id list and the schedule flag apply.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(appDisplayViewListSection, allRelevantEvents, allRelevantUser_Events, null, null,null, appDisplayViewListSection.eventIds()));
            }  else if (appDisplayViewListSection.type.equals("performers_all_in_app")) {
                // Performers, people, resources, to-dos, games and speakers all share one pattern:
                // the all_in_app form filters by AppHelper's organizationId, and each form
                // supplies exactly one of organization id, tag ids or record ids.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPerformers(appDisplayViewListSection, allRelevantPerformers, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("performers_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPerformers(appDisplayViewListSection, allRelevantPerformers, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("performers_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPerformers(appDisplayViewListSection, allRelevantPerformers, null, appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("performers_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPerformers(appDisplayViewListSection, allRelevantPerformers, null, null, appDisplayViewListSection.performerIds()));
            }

            else if (appDisplayViewListSection.type.equals("people_all_in_app")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPeople(appDisplayViewListSection, allRelevantPeople, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("people_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPeople(appDisplayViewListSection, allRelevantPeople, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("people_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPeople(appDisplayViewListSection, allRelevantPeople, null, appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("people_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPeople(appDisplayViewListSection, allRelevantPeople, null, null, appDisplayViewListSection.peopleIds()));
            }

            else if (appDisplayViewListSection.type.equals("resources_all_in_app")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyResources(appDisplayViewListSection, allRelevantResources, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("resources_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyResources(appDisplayViewListSection, allRelevantResources, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("resources_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyResources(appDisplayViewListSection, allRelevantResources, null, appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("resources_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyResources(appDisplayViewListSection, allRelevantResources, null, null, appDisplayViewListSection.resourceIds()));
            }

            else if (appDisplayViewListSection.type.equals("notifications_with_ids")) {
                // Debug log of how many notifications were loaded before any id filtering.
                Log.d("USHER", "1.2" + allRelevantNotifications.size());
                // Notifications only have a by-id form, and the builder reads the id list from the
                // section itself instead of taking it as an argument.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyNotifications(appDisplayViewListSection, allRelevantNotifications));
            }

            else if (appDisplayViewListSection.type.equals("todos_all_in_app")) {
                // To-dos also receive the loaded User_ToDo records so each item can carry the
                // user's matching record.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyToDos(appDisplayViewListSection, allRelevantToDos, allRelevantUser_ToDos, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("todos_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyToDos(appDisplayViewListSection, allRelevantToDos, allRelevantUser_ToDos, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("todos_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyToDos(appDisplayViewListSection, allRelevantToDos, allRelevantUser_ToDos, null, appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("todos_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyToDos(appDisplayViewListSection, allRelevantToDos, allRelevantUser_ToDos, null, null, appDisplayViewListSection.toDoIds()));
            }

            else if (appDisplayViewListSection.type.equals("games_all_in_app")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyGames(appDisplayViewListSection, allRelevantGames, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("games_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyGames(appDisplayViewListSection, allRelevantGames, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("games_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyGames(appDisplayViewListSection, allRelevantGames, null,appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("games_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyGames(appDisplayViewListSection, allRelevantGames, null, null, appDisplayViewListSection.gameIds()));
            }

            else if (appDisplayViewListSection.type.equals("speakers_all_in_app")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlySpeakers(appDisplayViewListSection, allRelevantSpeakers, AppHelper.getInstance().organizationId, null,null));
            } else if (appDisplayViewListSection.type.equals("speakers_with_organization_id")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlySpeakers(appDisplayViewListSection, allRelevantSpeakers, appDisplayViewListSection.organizationId(), null,null));
            } else if (appDisplayViewListSection.type.equals("speakers_with_tag_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlySpeakers(appDisplayViewListSection, allRelevantSpeakers, null,appDisplayViewListSection.tagIds(),null));
            } else if (appDisplayViewListSection.type.equals("speakers_with_ids")) {
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlySpeakers(appDisplayViewListSection, allRelevantSpeakers, null, null, appDisplayViewListSection.speakerIds()));
            }

            else if (appDisplayViewListSection.type.equals("userSettingPrompts_with_ids")) {
                // Prompts are filtered by the section's prompt ids only; with a null id list every
                // loaded prompt is shown.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyUserSettingPrompts(appDisplayViewListSection, allRelevantUserSettingPrompts, appDisplayViewListSection.userSettingPromptIds()));
            } else if (appDisplayViewListSection.type.equals("links")) {
                // Links need no lookup in the loaded records: the section carries its own Link
                // list, and each link becomes a LinkVM in one section titled by the configured
                // title, kept in configured order. The links list must be non-null because it is
                // iterated directly.
                final CollectionViewSection collectionViewSection = new CollectionViewSection();
                collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
                collectionViewSection.headerTitle = appDisplayViewListSection.title;
                for (final Link link : appDisplayViewListSection.links) {
                    ArrayList<FirebaseObjectsHolder> relevantFirebaseObjectsHolders = new ArrayList<>();
                    collectionViewSection.objects.add(new LinkVM(link, appDisplayViewListSection));
                }
                collectionViewSections.add(collectionViewSection);
            }

            else if (appDisplayViewListSection.type.equals("userSettings_with_ids")) {
                // Settings also receive the loaded User_UserSetting records, used both by the
                // valid-only filter and by each view model.
                collectionViewSections.addAll(collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyUserSettings(appDisplayViewListSection, allRelevantUserSettings, allRelevantUser_UserSettings, appDisplayViewListSection.userSettingIds()));
            }
        }

        // Called after the loop completes, so the caller receives the finished list in a single
        // callback rather than section by section.
        completionHandler.onResponse(true,collectionViewSections);

    }

    /**
     * Filters events through a fixed chain of date bounds, program ids, tag ids, location ids,
     * event ids and the user-scheduled flag, sorts by start date and groups the result into one
     * section per calendar day, optionally preceded by a header-only title section. A null filter
     * argument skips that stage, while an empty non-null list filters everything out. Unlike the
     * other builders, appDisplayViewListSection may be null here: then there are no date bounds,
     * no schedule filter and no title section, and the view models receive null.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Event> allRelevantEvents, ArrayList<User_Event> allRelevantuser_Events, final ArrayList<String> programIds, final ArrayList<String> tagIds,final ArrayList<String> locationIds,final ArrayList<String> eventIds) {
        
        // Both bounds stay null unless the section configures them. The before variable date feeds
        // the starting bound and the after variable date feeds the ending bound, in exactly that
        // pairing, and both are converted by dateFromVariableDate before being passed on.
        Date startingDate = null;
        Date endingDate = null;
        if (appDisplayViewListSection != null) {
            if (appDisplayViewListSection.beforeVariableDate != null) {
                startingDate = App.Display.View.List.Section.dateFromVariableDate(appDisplayViewListSection.beforeVariableDate);
            }
            if (appDisplayViewListSection.afterVariableDate != null) {
                endingDate = App.Display.View.List.Section.dateFromVariableDate(appDisplayViewListSection.afterVariableDate);
            }
        }

        // Each later stage reads the previous stage's list and builds a new one, so the stages can
        // be reordered or removed without touching the others.
        ArrayList<Event> eventsFilteredByDate = Event.eventsStartingBetweenDates(allRelevantEvents,startingDate,endingDate);

        final ArrayList<Event> eventsFurtherFilteredByProgramIds = new ArrayList<>();
        // An event passes if any of its program ids appears in the filter. Example: an event with
        // programs [p1, p2] passes against [p2] and is dropped against [p3]. The flag ensures the
        // event is added once even when several of its programs match.
        if (programIds != null) {
            for (Event event : eventsFilteredByDate) {

                Boolean addIt = false;
                for (String event_programId : event.programIds()) {
                    if (programIds.contains(event_programId)) {
                        addIt = true;
                    }
                }
                if (addIt) {
                    eventsFurtherFilteredByProgramIds.add(event);
                }
            }
        } else {
            eventsFurtherFilteredByProgramIds.addAll(eventsFilteredByDate);
        }

        final ArrayList<Event> eventsFurtherFilteredByTagIds = new ArrayList<>();
        // Any single shared tag keeps the event, and the break stops after the first match so an
        // event carrying several filter tags is still added once. Example: event tags [a, b]
        // against filter [b, a] match on b and the event is added once.
        if (tagIds != null) {
            for (Event event : eventsFurtherFilteredByProgramIds) {

                for (String tagId : tagIds) {
                    if (event.tagIds().contains(tagId)) {
                        eventsFurtherFilteredByTagIds.add(event);
                        break;
                    }
                }

            }
        } else {
            eventsFurtherFilteredByTagIds.addAll(eventsFurtherFilteredByProgramIds);
        }

        final ArrayList<Event> eventsFurtherFilteredByLocationIds = new ArrayList<>();
        // No call in this file supplies location ids, so here this stage always passes everything
        // through. When a list is given, each event's locationId() must be non-null, and the event
        // is added once per matching entry, so a repeated id in the list adds it repeatedly.
        if (locationIds != null) {
            for (Event event : eventsFurtherFilteredByTagIds) {

                for (String locationId : locationIds) {
                    if (event.locationId().equals(locationId)) {
                        eventsFurtherFilteredByLocationIds.add(event);
                    }
                }

            }
        } else {
            eventsFurtherFilteredByLocationIds.addAll(eventsFurtherFilteredByTagIds);
        }

        ArrayList<Event> eventsFurtherFilteredByEventIds = new ArrayList<>();
        // Keeps events whose key equals an entry in eventIds, in the current list's order rather
        // than the order of eventIds; the later sort by start date sets the final order. A
        // repeated id in the list adds the matching event once per occurrence.
        if (eventIds != null) {
            for (Event event : eventsFurtherFilteredByLocationIds) {

                for (String eventId: eventIds) {
                    if (event.key.equals(eventId)) {
                        eventsFurtherFilteredByEventIds.add(event);
                    }
                }

            }
        } else {
            eventsFurtherFilteredByEventIds.addAll(eventsFurtherFilteredByLocationIds);
        }



        ArrayList<Event> eventsFurtherFilteredByUserScheduled = new ArrayList<>();
        // Only an explicit true enables this filter; null or false keep every event. An event
        // survives only when a User_Event for it exists and its scheduled value is exactly true,
        // so a missing record or a null scheduled value drops it.
        if (appDisplayViewListSection != null && appDisplayViewListSection.userScheduledOnly != null && appDisplayViewListSection.userScheduledOnly == true) {

            for (Event event : eventsFurtherFilteredByEventIds) {
                User_Event associatedUser_Event = null;
                // The loop does not stop at the first hit, so if several User_Event records share
                // an eventId the last one in the list is the one used.
                for (User_Event user_Event : allRelevantuser_Events) { if (user_Event.eventId.equals(event.key)) { associatedUser_Event = user_Event; } }
                if (associatedUser_Event != null && associatedUser_Event.scheduled != null && associatedUser_Event.scheduled == true) {
                    eventsFurtherFilteredByUserScheduled.add(event);
                }
            }
        } else {
            eventsFurtherFilteredByUserScheduled.addAll(eventsFurtherFilteredByEventIds);
        }

        // Sorts by start date ascending, with undated events after every dated one and equal among
        // themselves. Example: start days [3, none, 1] become [1, 3, none]. This ordering is what
        // lets the grouping loop below look only at the last section, because events from the same
        // day end up adjacent.
        Collections.sort(eventsFurtherFilteredByUserScheduled, new Comparator<Event>() {
            @Override
            public int compare(Event event1, Event event2) {
            if (event1.startDate != null && event2.startDate != null) {
                return event1.startDate.compareTo(event2.startDate);
            }
            else
            {
                // Events with no start date go after those with one
                return event1.startDate == null ? (event2.startDate == null ? 0 : 1) : -1;
            }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();
        // The title-only section comes first and has no headerDate, so the first event can never
        // be appended to it and always opens a day section. Without a title, the first emitted
        // section is the first day.
        if (appDisplayViewListSection != null && appDisplayViewListSection.title != null) {
            CollectionViewSection collectionViewSection = new CollectionViewSection();
            collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
            collectionViewSection.headerTitle = appDisplayViewListSection.title;
            collectionViewSections.add(collectionViewSection);
        }

        // Because events arrive sorted, a change of day always means a new section. Example:
        // events at 09:00 and 17:00 on one day followed by one at 10:00 the next day produce two
        // day sections holding two and one events.
        for (Event event : eventsFurtherFilteredByUserScheduled) {

            // Normalized to the start of its day so every event on the same day yields an equal
            // Date and groups together.
            Date startofDayDateForEvent = TimeHelper.startOfDayForDate(event.startDate);

            // Appends to the previous section only when one exists, carries a headerDate, and that
            // date equals this event's day; title-only sections fail the headerDate test.
            if (collectionViewSections != null && collectionViewSections.size() > 0 && collectionViewSections.get(collectionViewSections.size()-1).headerDate != null && collectionViewSections.get(collectionViewSections.size()-1).headerDate.equals(startofDayDateForEvent)) {
                User_Event associatedUser_Event = null;
                // The User_Event is looked up again here for the view model, with the same
                // last-match rule as the schedule filter; it is null when the user has no record
                // for this event.
                for (User_Event user_Event : allRelevantuser_Events) { if (user_Event.eventId.equals(event.key)) { associatedUser_Event = user_Event; } }
                collectionViewSections.get(collectionViewSections.size()-1).objects.add(new EventVM(event, associatedUser_Event, appDisplayViewListSection, true));
            } else {
                // Otherwise a new day section is opened, titled with the day formatted by the
                // shared TimeHelper formatter, and this event becomes its first item.
                CollectionViewSection collectionViewSection = new CollectionViewSection();
                collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
                collectionViewSection.headerDate = startofDayDateForEvent;
                collectionViewSection.headerTitle = TimeHelper.getInstance().monthDayYearDateFormatter.format(startofDayDateForEvent);
                User_Event associatedUser_Event = null;
                for (User_Event user_Event : allRelevantuser_Events) { if (user_Event.eventId.equals(event.key)) { associatedUser_Event = user_Event; } }
                ArrayList<Object> someObjects = new ArrayList<Object>();
                someObjects.add(new EventVM(event, associatedUser_Event, appDisplayViewListSection, true));
                collectionViewSection.objects = someObjects;

                collectionViewSections.add(collectionViewSection);
            }
        }

        return collectionViewSections;
    }

    /**
     * Filters performers by organization, then tags, then ids, sorts them by name and returns a
     * list holding exactly one section titled with the configured title. appDisplayViewListSection
     * must be non-null because its title is read unconditionally.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPerformers(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Performer> allRelevantPerformers, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> performerIds) {


        ArrayList<Performer> performersFilteredByOrganizationId = new ArrayList<>();
        // With an organization id, performers whose own organizationId is null are dropped rather
        // than compared; without one, every performer passes to the tag stage.
        if (organizationId != null) {
            for (Performer performer : allRelevantPerformers) {
                if (performer.organizationId() != null) {
                    if (organizationId.equals(performer.organizationId())) {
                        performersFilteredByOrganizationId.add(performer);
                    }
                }
            }
        } else {
            performersFilteredByOrganizationId.addAll(allRelevantPerformers);
        }

        final ArrayList<Performer> performersFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            // Same any-tag rule as for events: one shared tag keeps the performer, and the break
            // keeps it from being added twice.
            for (Performer performer : performersFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (performer.tagIds().contains(tagId)) {
                        performersFurtherFilteredByTagIds.add(performer);
                        break;
                    }
                }

            }
        } else {
            performersFurtherFilteredByTagIds.addAll(performersFilteredByOrganizationId);
        }

        ArrayList<Performer> performersFurtherFilteredByPerformerIds = new ArrayList<>();
        // Keeps the current order and adds a performer once per matching entry in performerIds.
        if (performerIds != null) {
            for (Performer performer : performersFurtherFilteredByTagIds) {

                for (String performerId: performerIds) {
                    if (performer.key.equals(performerId)) {
                        performersFurtherFilteredByPerformerIds.add(performer);
                    }
                }

            }
        } else {
            performersFurtherFilteredByPerformerIds.addAll(performersFurtherFilteredByTagIds);
        }

        // Name order uses String.compareTo, which is case-sensitive by character code: "Zed" sorts
        // before "alice" because uppercase letters have lower codes. A pair in which either name
        // is null compares as equal, so unnamed performers are not pushed to either end.
        Collections.sort(performersFurtherFilteredByPerformerIds, new Comparator<Performer>() {
            @Override
            public int compare(Performer performer1, Performer performer2) {
                if (performer1.name != null && performer2.name != null) {
                    return performer1.name.compareTo(performer2.name);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        // A single section is always produced, so a list with no surviving performers still shows
        // its header with an empty item list.
        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Performer performer : performersFurtherFilteredByPerformerIds) {
            someObjects.add(new PerformerVM(performer, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Same pipeline as for performers, applied to Person records and producing PersonVM items:
     * organization, tags, ids, then name order, always yielding exactly one section.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyPeople(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Person> allRelevantPeople, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> peopleIds) {


        ArrayList<Person> peopleFilteredByOrganizationId = new ArrayList<>();
        // A person with a null organizationId never matches a given organization id.
        if (organizationId != null) {
            for (Person person : allRelevantPeople) {
                if (person.organizationId() != null) {
                    if (organizationId.equals(person.organizationId())) {
                        peopleFilteredByOrganizationId.add(person);
                    }
                }
            }
        } else {
            peopleFilteredByOrganizationId.addAll(allRelevantPeople);
        }

        final ArrayList<Person> peopleFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            for (Person person : peopleFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (person.tagIds().contains(tagId)) {
                        peopleFurtherFilteredByTagIds.add(person);
                        break;
                    }
                }

            }
        } else {
            peopleFurtherFilteredByTagIds.addAll(peopleFilteredByOrganizationId);
        }

        ArrayList<Person> peopleFurtherFilteredByPeopleIds = new ArrayList<>();
        // A repeated id in peopleIds adds the matching person once per occurrence.
        if (peopleIds != null) {
            for (Person person : peopleFurtherFilteredByTagIds) {

                for (String personId: peopleIds) {
                    if (person.key.equals(personId)) {
                        peopleFurtherFilteredByPeopleIds.add(person);
                    }
                }

            }
        } else {
            peopleFurtherFilteredByPeopleIds.addAll(peopleFurtherFilteredByTagIds);
        }

        // Same case-sensitive name ordering, with a null name on either side comparing as equal.
        Collections.sort(peopleFurtherFilteredByPeopleIds, new Comparator<Person>() {
            @Override
            public int compare(Person person1, Person person2) {
                if (person1.name != null && person2.name != null) {
                    return person1.name.compareTo(person2.name);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Person person : peopleFurtherFilteredByPeopleIds) {
            someObjects.add(new PersonVM(person, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Same pipeline for Resource records, except that ordering is by title instead of name.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyResources(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Resource> allRelevantResources, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> resourceIds) {


        ArrayList<Resource> resourcesFilteredByOrganizationId = new ArrayList<>();
        if (organizationId != null) {
            for (Resource resource : allRelevantResources) {
                if (resource.organizationId() != null) {
                    if (organizationId.equals(resource.organizationId())) {
                        resourcesFilteredByOrganizationId.add(resource);
                    }
                }
            }
        } else {
            resourcesFilteredByOrganizationId.addAll(allRelevantResources);
        }

        final ArrayList<Resource> resourcesFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            for (Resource resource : resourcesFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (resource.tagIds().contains(tagId)) {
                        resourcesFurtherFilteredByTagIds.add(resource);
                        break;
                    }
                }

            }
        } else {
            resourcesFurtherFilteredByTagIds.addAll(resourcesFilteredByOrganizationId);
        }

        ArrayList<Resource> resourcesFurtherFilteredByResourceIds = new ArrayList<>();
        if (resourceIds != null) {
            for (Resource resource : resourcesFurtherFilteredByTagIds) {

                for (String resourceId: resourceIds) {
                    if (resource.key.equals(resourceId)) {
                        resourcesFurtherFilteredByResourceIds.add(resource);
                    }
                }

            }
        } else {
            resourcesFurtherFilteredByResourceIds.addAll(resourcesFurtherFilteredByTagIds);
        }

        // Title order is case-sensitive: "Agenda", "Map", "faq" sort in that order because
        // uppercase letters precede lowercase. Missing titles compare as equal.
        Collections.sort(resourcesFurtherFilteredByResourceIds, new Comparator<Resource>() {
            @Override
            public int compare(Resource resource1, Resource resource2) {
                if (resource1.title != null && resource2.title != null) {
                    return resource1.title.compareTo(resource2.title);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Resource resource : resourcesFurtherFilteredByResourceIds) {
            someObjects.add(new ResourceVM(resource, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyToDos(App.Display.View.List.Section appDisplayViewListSection, ArrayList<ToDo> allRelevantToDos,  ArrayList<User_ToDo> allRelevantUser_ToDos, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> toDoIds) {


        ArrayList<ToDo> toDosFilteredByOrganizationId = new ArrayList<>();
        if (organizationId != null) {
            for (ToDo toDo : allRelevantToDos) {
                if (toDo.organizationId() != null) {
                    if (organizationId.equals(toDo.organizationId())) {
                        toDosFilteredByOrganizationId.add(toDo);
                    }
                }
            }
        } else {
            toDosFilteredByOrganizationId.addAll(allRelevantToDos);
        }

        final ArrayList<ToDo> toDosFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            for (ToDo toDo : toDosFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (toDo.tagIds().contains(tagId)) {
                        toDosFurtherFilteredByTagIds.add(toDo);
                        break;
                    }
                }

            }
        } else {
            toDosFurtherFilteredByTagIds.addAll(toDosFilteredByOrganizationId);
        }

        ArrayList<ToDo> toDosFurtherFilteredByToDoIds = new ArrayList<>();
        if (toDoIds != null) {
            for (ToDo toDo : toDosFurtherFilteredByTagIds) {

                for (String toDoId: toDoIds) {
                    if (toDo.key.equals(toDoId)) {
                        toDosFurtherFilteredByToDoIds.add(toDo);
                    }
                }

            }
        } else {
            toDosFurtherFilteredByToDoIds.addAll(toDosFurtherFilteredByTagIds);
        }

        Collections.sort(toDosFurtherFilteredByToDoIds, new Comparator<ToDo>() {
            @Override
            public int compare(ToDo toDo1, ToDo toDo2) {
                if (toDo1.title != null && toDo2.title != null) {
                    return toDo1.title.compareTo(toDo2.title);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        final CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;

        ArrayList<Object> someObjects = new ArrayList<>();
        for (ToDo toDo : toDosFurtherFilteredByToDoIds) {
            User_ToDo associatedUser_ToDo = null;
            for (User_ToDo user_ToDo : allRelevantUser_ToDos) { if (user_ToDo.toDoId.equals(toDo.key)) { associatedUser_ToDo = user_ToDo; } }
            someObjects.add(new ToDoVM(toDo, associatedUser_ToDo, appDisplayViewListSection));
        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Games follow the same organization, tag and id pipeline, ordered by name, with one GameVM
     * per surviving game in a single section.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyGames(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Game> allRelevantGames, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> gameIds) {


        ArrayList<Game> gamesFilteredByOrganizationId = new ArrayList<>();
        if (organizationId != null) {
            for (Game game : allRelevantGames) {
                if (game.organizationId() != null) {
                    if (organizationId.equals(game.organizationId())) {
                        gamesFilteredByOrganizationId.add(game);
                    }
                }
            }
        } else {
            gamesFilteredByOrganizationId.addAll(allRelevantGames);
        }

        final ArrayList<Game> gamesFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            for (Game game : gamesFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (game.tagIds().contains(tagId)) {
                        gamesFurtherFilteredByTagIds.add(game);
                        break;
                    }
                }

            }
        } else {
            gamesFurtherFilteredByTagIds.addAll(gamesFilteredByOrganizationId);
        }

        ArrayList<Game> gamesFurtherFilteredByGameIds = new ArrayList<>();
        if (gameIds != null) {
            for (Game game : gamesFurtherFilteredByTagIds) {

                for (String gameId: gameIds) {
                    if (game.key.equals(gameId)) {
                        gamesFurtherFilteredByGameIds.add(game);
                    }
                }

            }
        } else {
            gamesFurtherFilteredByGameIds.addAll(gamesFurtherFilteredByTagIds);
        }

        // Case-sensitive name order; a pair with a missing name compares as equal.
        Collections.sort(gamesFurtherFilteredByGameIds, new Comparator<Game>() {
            @Override
            public int compare(Game game1, Game game2) {
                if (game1.name != null && game2.name != null) {
                    return game1.name.compareTo(game2.name);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Game game : gamesFurtherFilteredByGameIds) {
            someObjects.add(new GameVM(game, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Speakers follow the same pipeline, ordered by name, with one SpeakerVM per surviving speaker
     * in a single section.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlySpeakers(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Speaker> allRelevantSpeakers, final String organizationId, final ArrayList<String> tagIds, ArrayList<String> speakerIds) {


        ArrayList<Speaker> speakersFilteredByOrganizationId = new ArrayList<>();
        if (organizationId != null) {
            for (Speaker speaker : allRelevantSpeakers) {
                if (speaker.organizationId() != null) {
                    if (organizationId.equals(speaker.organizationId())) {
                        speakersFilteredByOrganizationId.add(speaker);
                    }
                }
            }
        } else {
            speakersFilteredByOrganizationId.addAll(allRelevantSpeakers);
        }

        final ArrayList<Speaker> speakersFurtherFilteredByTagIds = new ArrayList<>();
        if (tagIds != null) {
            for (Speaker speaker : speakersFilteredByOrganizationId) {

                for (String tagId : tagIds) {
                    if (speaker.tagIds().contains(tagId)) {
                        speakersFurtherFilteredByTagIds.add(speaker);
                        break;
                    }
                }

            }
        } else {
            speakersFurtherFilteredByTagIds.addAll(speakersFilteredByOrganizationId);
        }

        ArrayList<Speaker> speakersFurtherFilteredBySpeakerIds = new ArrayList<>();
        if (speakerIds != null) {
            for (Speaker speaker : speakersFurtherFilteredByTagIds) {

                for (String speakerId: speakerIds) {
                    if (speaker.key.equals(speakerId)) {
                        speakersFurtherFilteredBySpeakerIds.add(speaker);
                    }
                }

            }
        } else {
            speakersFurtherFilteredBySpeakerIds.addAll(speakersFurtherFilteredByTagIds);
        }

        // Case-sensitive name order; a pair with a missing name compares as equal.
        Collections.sort(speakersFurtherFilteredBySpeakerIds, new Comparator<Speaker>() {
            @Override
            public int compare(Speaker speaker1, Speaker speaker2) {
                if (speaker1.name != null && speaker2.name != null) {
                    return speaker1.name.compareTo(speaker2.name);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Speaker speaker : speakersFurtherFilteredBySpeakerIds) {
            someObjects.add(new SpeakerVM(speaker, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Filters prompts by id only and keeps the order in which they came from the holder, since no
     * sort is applied. Always returns one section, which requires a non-null section for its
     * title.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyUserSettingPrompts(App.Display.View.List.Section appDisplayViewListSection, ArrayList<UserSettingPrompt> allRelevantUserSettingPrompts, ArrayList<String> userSettingPromptIds) {


        ArrayList<UserSettingPrompt> userSettingPromptsFurtherFilteredByUserSettingPromptIds = new ArrayList<>();
        if (userSettingPromptIds != null) {
            for (UserSettingPrompt userSettingPrompt : allRelevantUserSettingPrompts) {

                // A prompt is added once per matching entry, so a repeated id in the list adds it
                // again.
                for (String userSettingPromptId : userSettingPromptIds) {
                    if (userSettingPrompt.key.equals(userSettingPromptId)) {
                        userSettingPromptsFurtherFilteredByUserSettingPromptIds.add(userSettingPrompt);
                    }
                }

            }
        } else {
            userSettingPromptsFurtherFilteredByUserSettingPromptIds.addAll(allRelevantUserSettingPrompts);
        }

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (UserSettingPrompt userSettingPrompt : userSettingPromptsFurtherFilteredByUserSettingPromptIds) {
            someObjects.add(new UserSettingPromptVM(userSettingPrompt, appDisplayViewListSection));

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Filters settings by id, optionally keeps only those the user holds a valid record for, sorts
     * them by key and wraps each one in a UserSettingVM carrying the matching User_UserSetting and
     * a display-only flag.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyUserSettings(App.Display.View.List.Section appDisplayViewListSection, ArrayList<UserSetting> allRelevantUserSettings,ArrayList<User_UserSetting> allRelevantUser_UserSettings, ArrayList<String> userSettingIds) {


        ArrayList<UserSetting> userSettingsFurtherFilteredByUserSettingIds = new ArrayList<>();
        if (userSettingIds != null) {
            for (UserSetting userSetting : allRelevantUserSettings) {

                for (String userSettingId : userSettingIds) {
                    if (userSetting.key.equals(userSettingId)) {
                        userSettingsFurtherFilteredByUserSettingIds.add(userSetting);
                    }
                }

            }
        } else {
            userSettingsFurtherFilteredByUserSettingIds.addAll(allRelevantUserSettings);
        }

        ArrayList<UserSetting> userSettingsFurtherFilteredByUserSetUnset = new ArrayList<>();
        // Boolean.TRUE.equals treats a null userValidOnly as false, so the filter runs only when
        // it is explicitly true.
        if (Boolean.TRUE.equals(appDisplayViewListSection.userValidOnly)) {
            for (UserSetting userSetting : userSettingsFurtherFilteredByUserSettingIds) {
                User_UserSetting associatedUser_UserSetting = null;
                // Last matching record wins, as with the other user index lookups.
                for (User_UserSetting user_UserSetting : allRelevantUser_UserSettings) { if (user_UserSetting.userSettingId.equals(userSetting.key)) { associatedUser_UserSetting = user_UserSetting; } }
                if (associatedUser_UserSetting != null) {
                    // A setting passes when its user record exists and valid is null or true; only
                    // an explicit false or a missing record drops it. Example: valid null keeps,
                    // true keeps, false drops.
                    if (associatedUser_UserSetting.valid == null || (associatedUser_UserSetting.valid != null && associatedUser_UserSetting.valid)) {
                        userSettingsFurtherFilteredByUserSetUnset.add(userSetting);
                    }
                }
            }
        } else {
            userSettingsFurtherFilteredByUserSetUnset.addAll(userSettingsFurtherFilteredByUserSettingIds);
        }

        // Ordered by key with plain string comparison, so every setting key must be non-null here.
        Collections.sort(userSettingsFurtherFilteredByUserSetUnset, new Comparator<UserSetting>() {
            @Override
            public int compare(UserSetting userSetting1, UserSetting userSetting2) {

                return userSetting1.key.compareTo(userSetting2.key);

            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (UserSetting userSetting : userSettingsFurtherFilteredByUserSetUnset) {

            User_UserSetting associatedUser_UserSetting = null;
            // Same last-match lookup, repeated for the view model; the record is null for settings
            // the user has no record for, which can only happen when the valid-only filter is off.
            for (User_UserSetting user_UserSetting : allRelevantUser_UserSettings) { if (user_UserSetting.userSettingId.equals(userSetting.key)) { associatedUser_UserSetting = user_UserSetting; } }

            // The display-only flag becomes true only when displayOnly is explicitly true; null
            // and false both produce false.
            if (appDisplayViewListSection.displayOnly != null) {
                if (appDisplayViewListSection.displayOnly) {
                    someObjects.add(new UserSettingVM(userSetting, associatedUser_UserSetting, appDisplayViewListSection,true));
                } else {
                    someObjects.add(new UserSettingVM(userSetting, associatedUser_UserSetting, appDisplayViewListSection,false));
                }
            } else {
                someObjects.add(new UserSettingVM(userSetting, associatedUser_UserSetting, appDisplayViewListSection,false));
            }
        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }

    /**
     * Keeps notifications whose key appears in the section's own notification id list and orders
     * them newest display date first, in one titled section. The section and its notificationIds()
     * result must be non-null.
     */
    static public ArrayList<CollectionViewSection> collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyNotifications(App.Display.View.List.Section appDisplayViewListSection, ArrayList<Notification> allRelevantNotifications) {

        ArrayList<Notification> sortedRelevantNotifications = new ArrayList<>();
        for (Notification notification : allRelevantNotifications) {
            // Each notification is tested once against the list, so a repeated id does not
            // duplicate it, unlike the id filters of the other builders.
            if (appDisplayViewListSection.notificationIds().contains(notification.key)) {
                sortedRelevantNotifications.add(notification);
            }
        }

        // The arguments are swapped in the comparison, giving descending order: display days 5 and
        // 2 sort as 5 then 2. A null date on either side compares as equal.
        Collections.sort(sortedRelevantNotifications, new Comparator<Notification>() {
            @Override
            public int compare(final Notification notification1, final Notification notification2) {
                if (notification1.displayDate != null && notification2.displayDate != null) {
                    Date date2 = notification2.displayDate;
                    return date2.compareTo(notification1.displayDate);
                }
                else
                {
                    return 0;
                }
            }
        });

        final ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<>();

        CollectionViewSection collectionViewSection = new CollectionViewSection();
        collectionViewSection.appDisplayViewListSection = appDisplayViewListSection;
        collectionViewSection.headerTitle = appDisplayViewListSection.title;
        ArrayList<Object> someObjects = new ArrayList<>();
        for (Notification notification : sortedRelevantNotifications) {

            someObjects.add(new NotificationVM(notification, appDisplayViewListSection));
            Log.d("USHER","1.3" );

        }
        collectionViewSection.objects = someObjects;

        collectionViewSections.add(collectionViewSection);

        return collectionViewSections;
    }


    /**
     * Callback for collectionViewSectionsFromAppDisplayViewListSections; the only call in this
     * file passes true together with the finished list.
     */
    public interface CompletionHandler {
        void onResponse(Boolean isSuccessful, ArrayList<CollectionViewSection> collectionViewSections);
    }

    /**
     * Defers entirely to Object's finalization and adds no cleanup of its own.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }
}
