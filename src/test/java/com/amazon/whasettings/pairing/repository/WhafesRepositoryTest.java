/*
 * Starts a local SpeakerGroupBackend for each test and takes the WhafesRepository from
 * AppContainer. It then calls the repository's getters, or runs GroupCreator, GroupUpdater and
 * GroupDeleter on the repository's executor. outcome() turns the asynchronous callback into a
 * return value through a blocking queue, and value() unwraps a success. The tests follow a group
 * through create, list, update and delete, check that refusals and an unreachable backend arrive
 * as onFailure, and check how the endpoint is resolved from the global BOOTSTRAP_SETTING.
 */
package com.amazon.whasettings.pairing.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.amazon.whasettings.backend.SpeakerGroupBackend;
import com.amazon.whasettings.pairing.constants.TupleChannelEnum;
import com.amazon.whasettings.pairing.di.AppContainer;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.DeleteClusterRequestContext;
import com.amazon.whasettings.pairing.model.DeleteRequest;
import com.amazon.whasettings.pairing.model.GetGroupsV1Response;
import com.amazon.whasettings.pairing.model.GroupRequest;
import com.amazon.whasettings.pairing.model.GroupResponse;
import com.amazon.whasettings.pairing.model.IngressMetadata;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.util.FireTvDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WhafesRepositoryTest {
    /**
     * A sentinel no Optional can equal. assertSame can then tell a failure apart from a success
     * whose value is null.
     */
    private static final Object FAILED = new Object();
    private final Application app = RuntimeEnvironment.getApplication();
    private SpeakerGroupBackend backend;
    private WhafesRepository repository;

    @Before
    public void setUp() throws Exception {
        backend = SpeakerGroupBackend.start(app);
        repository = new AppContainer(app).whafesRepository;
    }

    @After
    public void tearDown() {
        // One test stops the backend early, so this is the second stop for that test.
        backend.stop();
    }

    /** The callback's outcome: Optional of the value on success, FAILED on failure. */
    @SuppressWarnings("rawtypes")
    private static Object outcome(Consumer<WhafesRepositoryCallback> call) throws Exception {
        // The queue hands the result across from the callback's thread. poll waits at most 10
        // seconds and returns null if neither callback ran.
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        call.accept(new WhafesRepositoryCallback() {
            @Override
            public void onSuccess(Object value) {
                // ofNullable turns a null success value into Optional.empty, which still differs
                // from FAILED.
                outcome.add(Optional.ofNullable(value));
            }

            @Override
            public void onFailure() {
                outcome.add(FAILED);
            }
        });
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> T value(Consumer<WhafesRepositoryCallback> call) throws Exception {
        // If the call failed, the FAILED sentinel is not an Optional, so the cast throws
        // ClassCastException instead of returning null.
        return ((Optional<T>) outcome(call)).orElse(null);
    }

    private GroupRequest request(String name, ClusterMemberModel... members) {
        GroupRequest request = new GroupRequest();
        request.setName(name);
        request.setMembers(Arrays.asList(members));
        return request;
    }

    private static ClusterMemberModel member(String dsn, String type, TupleChannelEnum channel) {
        return new ClusterMemberModel(dsn, type, channel);
    }

    /**
     * Asserts there is exactly one group, so each step checks that no stray group was left behind.
     */
    private SpeakerGroup onlyGroup() throws Exception {
        GetGroupsV1Response groups = value(repository::getSpeakerGroups);
        assertEquals(1, groups.getGroups().size());
        return groups.getGroups().get(0);
    }

    @Test
    public void groupCreatedIsListedUpdatedAndDeleted() throws Exception {
        // The TV's own DSN and type join the group as a member with channel NONE.
        FireTvDeviceInfo thisTv = value(repository::getFireTVDeviceInfo);
        ClusterMemberModel tv = member(thisTv.dsn, thisTv.deviceType, TupleChannelEnum.NONE);
        ClusterMemberModel left = member("G0LR5TUD10A0C101", "A3RBAYBE7VM004", TupleChannelEnum.FRONT_LEFT);
        ClusterMemberModel right = member("G0LR5TUD10A0C102", "A3RBAYBE7VM004", TupleChannelEnum.FRONT_RIGHT);
        ClusterMemberModel sub = member("G0LR5UB0D0A0C103", "A3SSG6GR8UU7SN", TupleChannelEnum.SUBWOOFER);

        // The space id in the create response is the group id that the listing later reports.
        GroupResponse created = value(cb -> repository.executor.execute(
                new GroupCreator(repository, cb, request("Living Room", tv, left, right, sub))));
        String id = created.getSpaceId();
        SpeakerGroup group = onlyGroup();
        assertEquals(id, group.getId());
        assertEquals(4, group.getMembers().size());
        // Members come back in request order, so index 3 is the sub, reported with the channel
        // "subwoofer".
        assertEquals("subwoofer", group.getMembers().get(3).getSpeakerChannel());
        assertEquals("Living Room", repository.getHTClusterDisplayName(Arrays.asList(group)));

        // The update renames the group to Den and drops the sub, leaving 3 members.
        value(cb -> repository.executor.execute(
                new GroupUpdater(repository, cb, request("Den", tv, left, right), id)));
        group = onlyGroup();
        assertEquals("Den", group.getName());
        assertEquals(3, group.getMembers().size());

        DeleteRequest delete = new DeleteRequest(id, group.getClusterType(),
                new DeleteClusterRequestContext(new IngressMetadata("FTV", "manual")));
        // A delete succeeds with a null value, which shows up as Optional.empty.
        assertEquals(Optional.empty(), outcome(cb -> repository.executor.execute(
                new GroupDeleter(repository, cb, delete, id))));
        assertTrue(((GetGroupsV1Response) value(repository::getSpeakerGroups)).getGroups().isEmpty());
    }

    @Test
    public void refusedAndUnreachableBackendGiveOnFailure() throws Exception {
        // The DSN is not one the backend knows, so both create and update, the latter for the
        // unknown id "ht-99", end in onFailure.
        GroupRequest unknownSpeaker = request("Den",
                member("G0NOTINHOUSE0000", "A3RBAYBE7VM004", TupleChannelEnum.ALL));
        assertSame(FAILED, outcome(cb -> repository.executor.execute(
                new GroupCreator(repository, cb, unknownSpeaker))));
        assertSame(FAILED, outcome(cb -> repository.executor.execute(
                new GroupUpdater(repository, cb, unknownSpeaker, "ht-99"))));

        backend.stop();
        // With the backend stopped, the call still ends in onFailure rather than timing out with
        // null.
        assertSame(FAILED, outcome(repository::getWhaDeviceInfos));
    }

    @Test
    public void withoutResolvedEndpointCallsFailUnsent() throws Exception {
        String bootstrap = backend.url();
        Settings.Global.putString(app.getContentResolver(), WhafesRepository.BOOTSTRAP_SETTING, null);
        // With the bootstrap setting cleared, readyState reports 0.
        assertEquals(0, repository.readyState());

        // The bootstrap answers 404, so resolution gives null and the group is never sent
        Settings.Global.putString(app.getContentResolver(), WhafesRepository.BOOTSTRAP_SETTING, bootstrap + "/none");
        // The "/none" path answers 404, and doResolve returns null for it.
        assertNull(WHAFESEndpointResolver.doResolve(bootstrap + "/none", ""));
        GroupRequest group = request("Den",
                member("G0LR5TUD10A0C101", "A3RBAYBE7VM004", TupleChannelEnum.ALL));
        assertSame(FAILED, outcome(cb -> repository.executor.execute(new GroupCreator(repository, cb, group))));

        // Resolution is tried again on the next call
        Settings.Global.putString(app.getContentResolver(), WhafesRepository.BOOTSTRAP_SETTING, bootstrap);
        // Once the setting points back at the backend, the next call resolves and succeeds. So a
        // failed resolution is not kept.
        assertTrue(((GetGroupsV1Response) value(repository::getSpeakerGroups)).getGroups().isEmpty());
    }
}
