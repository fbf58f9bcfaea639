/*
 * Describes one database query by three values: the class of object it returns, the class the
 * lookup id belongs to, and that id. It turns that description into a Firebase Query through the
 * static builders on FirebaseHelper. `firebaseQuery` picks the builder by checking the returned
 * type first, then the id type, and falls back to null for any combination it does not cover.
 * Several returned types are per-user index records, and their queries also take the current
 * user's id. `queryIsSingleReturning` marks the pairs whose query goes to one record by id rather
 * than filtering a collection.
 */
package com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.model.firebase_objects.objects.Map;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;
import com.dorsavia.eventcast.model.firebase_objects.objects.Organization;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.model.firebase_objects.objects.Program;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;
import com.dorsavia.eventcast.model.firebase_objects.objects.Tag;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;

public class FirebaseQueryTracker {
    /**
     * The class of the objects this query yields; it selects the outer branch in `firebaseQuery`.
     */
    public Class returnedObjectType;
    /**
     * The class whose id is in `idToQueryBy`; it selects the inner branch, for example filtering
     * by program or tag, or a direct lookup when it equals the returned type.
     */
    public Class idToQueryByObjectType;
    public String idToQueryBy;
    int timesRequested;
    /**
     * Set to false here and in the constructor, and changed only through
     * `setInitialResponseReturnedBoolean`.
     */
    Boolean initialResponseReturned = false;
    /**
     * Package-private slots for a query and its listeners; the constructor leaves all three null.
     */
    Query query;
    ValueEventListener valueEventListener;
    ChildEventListener childEventListener;
    public FirebaseQueryTracker(Class returnedObjectType, Class idToQueryByObjectType, String idToQueryBy) {
        this.returnedObjectType = returnedObjectType;
        this.idToQueryByObjectType = idToQueryByObjectType;
        this.idToQueryBy = idToQueryBy;
        this.timesRequested = 0;
        this.initialResponseReturned = false;
    }
    public void setInitialResponseReturnedBoolean(Boolean newBoolean) {
        this.initialResponseReturned = newBoolean;
    }
    Boolean queryIsSingleReturning() {
        if (this.returnedObjectType == User_Event.class && this.idToQueryByObjectType == Event.class) {
            return true;
        } else if (this.returnedObjectType == User_ToDo.class
            && this.idToQueryByObjectType == ToDo.class) {
            return true;
        } else if (this.returnedObjectType == User_UserSetting.class
            && this.idToQueryByObjectType == UserSetting.class) {
            return true;
        } else if (this.returnedObjectType == User_UserSettingPrompt.class
            && this.idToQueryByObjectType == UserSettingPrompt.class) {
            return true;
        } else if (this.returnedObjectType == this.idToQueryByObjectType) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Works through an if-else chain on `returnedObjectType` and then `idToQueryByObjectType`,
     * calling one FirebaseHelper builder and passing `idToQueryBy`. For example, Event with
     * Program uses the events-with-program query. Event with Event uses the single-event
     * reference, and that reference is assignable to Query.
     */
    Query firebaseQuery() {
        Query query = null;
		// Events can be looked up by program, tag, location or their own id; any other id type
		// leaves the query null.
		if (this.returnedObjectType == Event.class) {
            if (this.idToQueryByObjectType == Program.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForEventsWithProgramId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForEventsWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Event.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForEvent(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Location.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForEventsWithLocationId(this.idToQueryBy);
			}
		} else if (this.returnedObjectType == User_Event.class) {
            // `currentUserId()` is called again for the argument, so the id that was checked and
            // the id that is passed come from separate calls.
            if (FirebaseHelper.currentUserId() != null) {
                if (this.idToQueryByObjectType == Program.class) {
                    query = FirebaseHelper.firebaseDatabaseQueryForUser_EventsWithUserIdWithProgramId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
                } else if (this.idToQueryByObjectType == Tag.class) {
                    query = FirebaseHelper.firebaseDatabaseQueryForUser_EventsWithUserIdWithTagId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
                } else if (this.idToQueryByObjectType == Event.class) {
                    query = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
                } else if (this.idToQueryByObjectType == Location.class) {
                    query = FirebaseHelper.firebaseDatabaseQueryForUser_EventsWithUserIdWithLocationId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
				}
			}
        } else if (this.returnedObjectType == User_ToDo.class) {
            if (FirebaseHelper.currentUserId() != null) {
                if (this.idToQueryByObjectType == Organization.class) {
                    query = FirebaseHelper.firebaseDatabaseQueryForUser_ToDosWithUserIdWithOrganizationId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
                } else if (this.idToQueryByObjectType == Tag.class) {
                    query = FirebaseHelper.firebaseDatabaseQueryForUser_ToDosWithUserIdWithTagId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
                } else if (this.idToQueryByObjectType == ToDo.class) {
                    query = FirebaseHelper.firebaseDatabaseReferenceForUser_ToDoWithUserIdWithToDoId(
                         FirebaseHelper.currentUserId(), this.idToQueryBy);
				}
			}
        } else if (returnedObjectType == Performer.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForPerformersWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForPerformersWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Performer.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForPerformer(this.idToQueryBy);
			}
        } else if (returnedObjectType == Person.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForPeopleWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForPeopleWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Person.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForPerson(this.idToQueryBy);
			}
        } else if (returnedObjectType == Resource.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForResourcesWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForResourcesWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Resource.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForResource(this.idToQueryBy);
			}
        } else if (returnedObjectType == ToDo.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForToDosWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForToDosWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == ToDo.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForToDo(this.idToQueryBy);
			}
        } else if (returnedObjectType == Game.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForGamesWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForGamesWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Game.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForGame(this.idToQueryBy);
			}
        } else if (returnedObjectType == Speaker.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForSpeakersWithOrganizationId(
                     this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseQueryForSpeakersWithTagId(this.idToQueryBy);
            } else if (this.idToQueryByObjectType == Speaker.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForSpeaker(this.idToQueryBy);
			}
        } else if (returnedObjectType == Map.class) {
            if (this.idToQueryByObjectType == Map.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForMap(this.idToQueryBy);
			}
        } else if (returnedObjectType == Location.class) {
            if (this.idToQueryByObjectType == Location.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForLocation(this.idToQueryBy);
			}
        } else if (returnedObjectType == App.class) {
            if (this.idToQueryByObjectType == App.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForApp(this.idToQueryBy);
			}
        } else if (returnedObjectType == Notification.class) {
            if (this.idToQueryByObjectType == Notification.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForNotification(this.idToQueryBy);
			}
        } else if (returnedObjectType == Organization.class) {
            if (this.idToQueryByObjectType == Organization.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForOrganization(this.idToQueryBy);
			}
        } else if (returnedObjectType == Program.class) {
            if (this.idToQueryByObjectType == Program.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForProgram(this.idToQueryBy);
			}
        } else if (returnedObjectType == UserSettingPrompt.class) {
            if (this.idToQueryByObjectType == UserSettingPrompt.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(
                     this.idToQueryBy);
			}
        } else if (returnedObjectType == UserSetting.class) {
            if (this.idToQueryByObjectType == UserSetting.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForUserSetting(this.idToQueryBy);
			}
        } else if (returnedObjectType == Tag.class) {
            if (this.idToQueryByObjectType == Tag.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForTag(this.idToQueryBy);
			}
        } else if (returnedObjectType == User_UserSetting.class) {
            if (this.idToQueryByObjectType == UserSetting.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(
                     FirebaseHelper.currentUserId(), this.idToQueryBy);
			}
        } else if (returnedObjectType == User_UserSettingPrompt.class) {
            if (this.idToQueryByObjectType == UserSettingPrompt.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingPromptWithUserIdWithUserSettingPromptId(
                     FirebaseHelper.currentUserId(), this.idToQueryBy);
			}
        } else if (returnedObjectType == UserSettingValue.class) {
            if (this.idToQueryByObjectType == UserSettingValue.class) {
                query = FirebaseHelper.firebaseDatabaseReferenceForUserSettingValue(this.idToQueryBy);
			}
		}
		// Null means the type pair has no matching branch, or a required user was not signed in;
		// callers must handle a null Query.
		return query;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
