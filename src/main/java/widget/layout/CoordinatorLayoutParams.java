/*
 * Layout parameters for children of a CoordinatorLayout, holding gravity, anchor, keyline, inset
 * and dodge settings plus an optional LayoutBehavior. Only the attribute-set constructor reads XML
 * values and can create a behavior, which it does by resolving a class name and invoking its
 * constructor reflectively. The copy constructors keep only the size or margin values of their
 * source and reset every coordinator field to its default.
 */
package widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ipc.TextUtil;
import ui.attrs.Styleables;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorGravity;
    public int anchorId;
    public LayoutBehavior behavior;
    public boolean behaviorResolved;
    public View anchorView;
    public boolean didBlockInteraction;
    public int dodgeInsetEdges;
    public View dodgeView;
    public int gravity;
    public final Rect insetsRect;
    public int insetEdge;
    public int insetLeft;
    public int insetTop;
    public int keyline;
    public boolean nestedScrollAccepted;
    public boolean touchAccepted;

    public CoordinatorLayoutParams() {
        // Width and height of -2 are WRAP_CONTENT; keyline and anchorId start at -1, while
        // gravity, anchorGravity and both inset fields start at 0.
        super(-2, -2);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
        // Indexes 0 to 6 of groupAttrIds are read as gravity, anchor id, anchor gravity, behavior
        // name, dodge edges, inset edge and keyline; any missing value keeps its default.
        TypedArray array = context2.obtainStyledAttributes(attributeSet, Styleables.groupAttrIds);
        this.gravity = array.getInteger(0, 0);
        this.anchorId = array.getResourceId(1, -1);
        this.anchorGravity = array.getInteger(2, 0);
        this.keyline = array.getInteger(6, -1);
        this.insetEdge = array.getInt(5, 0);
        this.dodgeInsetEdges = array.getInt(4, 0);
        boolean hasValue = array.hasValue(3);
        // behaviorResolved records only that the attribute is present, so an empty name still
        // leaves behavior null.
        this.behaviorResolved = hasValue;
        if (hasValue) {
            String string = array.getString(3);
            String widgetPackage = CoordinatorLayout.t;
            LayoutBehavior parsed;
            if (TextUtils.isEmpty(string)) {
                parsed = null;
            } else {
                // Relative names resolve against the app package, bare names against the widget package
                if (string.startsWith(".")) {
                    // Example: app package pkg and name .Foo give pkg.Foo.
                    string = context2.getPackageName() + string;
                } else if (string.indexOf(46) < 0) {
                    String widgetPackageName = CoordinatorLayout.t;
                    // If the widget package name is empty, the bare name is tried as it is.
                    if (!TextUtils.isEmpty(widgetPackageName)) {
                        string = widgetPackageName + "." + string;
                    }
                }
                try {
                    // Constructors are cached per thread in a map keyed by the resolved name, so
                    // each name is looked up by reflection once per thread.
                    ThreadLocal constructors = CoordinatorLayout.v_3;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // Passing false loads the class without initializing it; initialization
                        // happens when newInstance first creates an object.
                        constructor = Class.forName(string, false, context2.getClassLoader())
                                .getConstructor(CoordinatorLayout.u_3);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    // The constructor is called with the context and attribute set, so the
                    // behavior class must declare a public constructor matching
                    // CoordinatorLayout.u_3.
                    parsed = (LayoutBehavior) constructor.newInstance(context2, attributeSet);
                } catch (Exception e) {
                    // Any failure, from a missing class to a throwing constructor, surfaces as a
                    // RuntimeException naming the resolved class.
                    throw new RuntimeException(TextUtil.concat("Could not inflate Behavior subclass ", string), e);
                }
            }
            this.behavior = parsed;
        }
        // The typed array is recycled first, and only a behavior created by this constructor
        // receives onAttachedToLayoutParams.
        array.recycle();
        LayoutBehavior behavior2 = this.behavior;
        if (behavior2 != null) {
            behavior2.onAttachedToLayoutParams(this);
        }
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
        super(coordinatorLayoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    /**
     * Type 0 reports whether a nested scroll was accepted and type 1 whether touch was; any other
     * type returns false.
     */
    public final boolean acceptsType(int i) {
        if (i != 0) {
            if (i != 1) {
                return false;
            }
            return this.touchAccepted;
        } else if (this.nestedScrollAccepted) {
            return true;
        } else {
            return false;
        }
    }
}
