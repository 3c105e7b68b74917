package com.amazon.tv.sceneflow.scene;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter selection criteria defines the conditions and the factory method to obtain an instance of
 * {@link SceneNodePresenter} when a SceneNode is bound to that presenter.
 */
public class SceneNodePresenterCriteria {
  private static final String TAG = SceneNodePresenterCriteria.class.getSimpleName();

  /**
   * The optional id used to match the criteria.
   */
  public String id;

  /**
   * The optional tag used to match the criteria.
   */
  public String tag;

  /** The optional last child flag */
  public boolean lastChildOnly;

  /** The optional first child flag */
  public boolean firstChildOnly;

  /** The minimum level at which the view associated with this node is found. */
  public int minimumLevel = Integer.MIN_VALUE;

  /** The maximum level at which the view associated with this node is found. */
  public int maximumLevel = Integer.MAX_VALUE;

  /** The styles for the presenter if it is selected. */
  public final SceneNodePresenterStyles styles = new SceneNodePresenterStyles();

  /**
   * The list of transition that are allowed for presenters described by this criterion.
   */
  public final List<SceneTransitionCriteria> transitions = new ArrayList<>();

  /** The mapping of the actions to their destinations. */
  public final NavigationMap navigation = new NavigationMap();

  /** Allows for the specification of receivers for messages for this presenter. */
  public final List<MessageHub.Receiver> receivers = new ArrayList<>();

  /**
   * The response of this criteria: the id of a response that the ScenePresenter registers, or the
   * class name of the presenter to create.
   */
  public String response;

  /**
   * A response that creates presenters of a fixed type.
   */
  public static final class SimpleResponse implements Response {
    public final Class<? extends SceneNodePresenter> presenterType;

    public SimpleResponse(Class<? extends SceneNodePresenter> presenterType) {
      this.presenterType = presenterType;
    }

    @Override
    public final SceneNodePresenter create(SceneNode node, SceneNodePresenterStyles styles) {
      try {
        // presenterType needs an accessible no-argument constructor.
        SceneNodePresenter presenter = presenterType.newInstance();
        // bind's IllegalArgumentException for singleInstance styles is not a
        // ReflectiveOperationException, so it propagates to the caller.
        presenter.bind(node, styles);
        return presenter;
      } catch (ReflectiveOperationException ex) {
        // Reflection failures are logged and create returns null, so callers must handle a null
        // presenter.
        Log.e(TAG, "SceneNodePresenter instance could not be created", ex);
      }

      return null;
    }

    @Override
    public final SceneTransition specifyTransition(SceneNavigator.NavigationContext navigationContext,
                                                   List<SceneTransitionCriteria> transitions) {
      // List order is priority: the first matching criterion creates the transition. No match or
      // an empty list gives null.
      for (SceneTransitionCriteria transition : transitions) {
        if (transition.matches(navigationContext)) {
          return transition.create(navigationContext);
        }
      }

      return null;
    }
  }

  public interface Response {
    SceneNodePresenter create(SceneNode node, SceneNodePresenterStyles styles);

    SceneTransition specifyTransition(SceneNavigator.NavigationContext navigationContext, List<SceneTransitionCriteria> transitions);
  }

}
