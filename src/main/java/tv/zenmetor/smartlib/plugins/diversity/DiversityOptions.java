/*
 * Holds a set of diversity options: a mode (MODE_FAILOVER 0 or MODE_LOAD_BALANCING 1), a
 * business-weight flag, a score factor, and three groups of per-metric settings, and converts them
 * to and from QuickJS objects. Filling in defaults and building a configuration object are handed
 * by reflection to static methods of a DiversityUtils class loaded by name; if that fails, the
 * exception is printed and the constructor's literal values stay. fromJS and toJS use the same
 * property names, so an object written by toJS can be read back by fromJS. Setters return the
 * receiver for chaining, and ThroughputOptions narrows the inherited setters so chains keep its
 * type.
 */
package tv.zenmetor.smartlib.plugins.diversity;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.lang.reflect.Method;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class DiversityOptions {
    public static final int MODE_FAILOVER = 0;
    public static final int MODE_LOAD_BALANCING = 1;

    /**
     * setMode accepts only 0 or 1, but fromJS and direct writes to this public field store any
     * integer.
     */
    public int mode;
    public boolean useBusinessWeight;
    /**
     * Starts at 1 before defaults are applied; no setter or parser checks its range.
     */
    public int scoreFactor;
    /**
     * Declared as ThroughputOptions, so toJS on it writes the two extra flags besides the shared
     * metric keys.
     */
    public ThroughputOptions throughput;
    /**
     * ttfb and error are plain MetricOptions; fromJS replaces them with new objects instead of
     * updating these.
     */
    public MetricOptions ttfb;
    public MetricOptions error;

    public DiversityOptions() {
        this.mode = 0;
        this.useBusinessWeight = false;
        this.scoreFactor = 1;
        this.throughput = new ThroughputOptions();
        this.ttfb = new MetricOptions();
        this.error = new MetricOptions();
        // applyDefaults comes last so the static method receives the fully built object, with
        // non-null metric groups; called earlier, it would see null groups.
        this.applyDefaults();
    }

    /**
     * Starts from a default-filled instance, then overwrites every field from the script object;
     * each listed key is expected to hold the matching JS type for its cast, and the nested groups
     * are replaced, not merged, so no default value survives.
     */
    public static DiversityOptions fromJS(JSValue value) {
        DiversityOptions options = new DiversityOptions();
        JSObject obj = value.cast(JSObject.class);
        options.mode = obj.getProperty("mode").cast(JSNumber.class).getInt();
        options.useBusinessWeight = obj.getProperty("useBusinessWeight").cast(JSBoolean.class).getBoolean();
        options.scoreFactor = obj.getProperty("scoreFactor").cast(JSNumber.class).getInt();
        options.throughput = ThroughputOptions.fromJS(obj.getProperty("throughput"));
        // Parsed with MetricOptions.fromJS, so ttfb and error never carry the throughput flags.
        options.ttfb = DiversityOptions.MetricOptions.fromJS(obj.getProperty("ttfb"));
        options.error = DiversityOptions.MetricOptions.fromJS(obj.getProperty("error"));
        return options;
    }

    /**
     * Looks up a public setDefaultConfiguration(DiversityOptions) by class name and invokes it on
     * this object; the null receiver requires the method to be static. Any failure, including the
     * class being absent, is printed and swallowed, so the constructor does not throw from here.
     */
    public final void applyDefaults() {
        try {
            Class clazz = Class.forName("tv.zenmetor.smartlib.plugins.diversity.DiversityUtils");
            Method method = clazz.getMethod("setDefaultConfiguration", DiversityOptions.class);
            method.invoke(null, this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public DiversityOptions.MetricOptions error() {
        return this.error;
    }

    public int getMode() {
        return this.mode;
    }

    public int getScoreFactor() {
        return this.scoreFactor;
    }

    public boolean isUseBusinessWeight() {
        return this.useBusinessWeight;
    }

    /**
     * Accepts only MODE_FAILOVER or MODE_LOAD_BALANCING; any other value is logged as an error and
     * the current mode is kept, e.g. setMode(2) on an object in mode 1 leaves it at 1.
     */
    public DiversityOptions setMode(int mode) {
        if(mode != 0 && mode != 1) {
            LoggerManager.getInstance().printErrorLogs("BpkDiversityOptions", "Invalid mode value. Setting value to failover mode.");
            return this;
        } else {
            this.mode = mode;
            return this;
        }
    }

    /**
     * Stored as given, with no range check.
     */
    public DiversityOptions setScoreFactor(int scoreFactor) {
        this.scoreFactor = scoreFactor;
        return this;
    }

    public DiversityOptions setUseBusinessWeight(boolean useBusinessWeight) {
        this.useBusinessWeight = useBusinessWeight;
        return this;
    }

    public DiversityOptions.ThroughputOptions throughput() {
        return this.throughput;
    }

    /**
     * Calls the static toDiversityConfiguration by reflection and returns its result untyped; it
     * returns null when the class or method is missing or the call throws, so callers must handle
     * null.
     */
    public Object toDiversity() {
        try {
            Class clazz = Class.forName("tv.zenmetor.smartlib.plugins.diversity.DiversityUtils");
            Method method = clazz.getMethod("toDiversityConfiguration", DiversityOptions.class);
            return method.invoke(null, this);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new script object in the engine's current context; each nested group comes from its
     * own toJS, so the throughput entry includes useCmsdEtp and useTtfb while ttfb and error do
     * not.
     */
    public JSValue toJS() {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSObject obj = jsContext.createJSObject();
        obj.setProperty("mode", jsContext.createJSNumber(this.mode));
        obj.setProperty("useBusinessWeight", jsContext.createJSBoolean(this.useBusinessWeight));
        obj.setProperty("scoreFactor", jsContext.createJSNumber(this.scoreFactor));
        obj.setProperty("throughput", this.throughput.toJS());
        obj.setProperty("ttfb", this.ttfb.toJS());
        obj.setProperty("error", this.error.toJS());
        return obj;
    }

    @Override
    public String toString() {
        return "DiversityOptions{" +
                "mode=" + this.mode +
                ", useBusinessWeight=" + this.useBusinessWeight +
                ", scoreFactor=" + this.scoreFactor +
                ", throughput=" + this.throughput +
                ", ttfb=" + this.ttfb +
                ", error=" + this.error +
                '}';
    }

    public DiversityOptions.MetricOptions ttfb() {
        return this.ttfb;
    }

    /**
     * Adds two flags to the shared metric fields; each overridden setter calls the base setter and
     * returns this subtype, so a chain such as setSampleCount(...).setUseTtfb(...) compiles.
     */
    public static class ThroughputOptions extends DiversityOptions.MetricOptions {
        public boolean useCmsdEtp;
        public boolean useTtfb;

        @Override
        public DiversityOptions.ThroughputOptions setEwmaWeight(double ewmaWeight) {
            super.setEwmaWeight(ewmaWeight);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setHandicapMaxThreshold(double handicapMaxThreshold) {
            super.setHandicapMaxThreshold(handicapMaxThreshold);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setHandicapMinBufferRatio(int handicapMinBufferRatio) {
            super.setHandicapMinBufferRatio(handicapMinBufferRatio);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setHandicapMinThreshold(double handicapMinThreshold) {
            super.setHandicapMinThreshold(handicapMinThreshold);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setHandicapResetTimeoutSecs(int handicapResetTimeoutSecs) {
            super.setHandicapResetTimeoutSecs(handicapResetTimeoutSecs);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setHandicapWeight(int handicapWeight) {
            super.setHandicapWeight(handicapWeight);
            return this;
        }

        @Override
        public DiversityOptions.ThroughputOptions setSampleCount(int sampleCount) {
            super.setSampleCount(sampleCount);
            return this;
        }

        /**
         * Reads the seven base keys itself, because MetricOptions.fromJS would return a
         * MetricOptions, then the two flags; the new instance starts with every value zero or
         * false before being filled.
         */
        public static DiversityOptions.ThroughputOptions fromJS(JSValue value) {

            DiversityOptions.ThroughputOptions options = new DiversityOptions.ThroughputOptions();
            JSObject obj = value.cast(JSObject.class);
            options.sampleCount = obj.getProperty("sampleCount").cast(JSNumber.class).getInt();
            options.ewmaWeight = obj.getProperty("ewmaWeight").cast(JSNumber.class).getDouble();
            options.handicapMinThreshold = obj.getProperty("handicapMinThreshold").cast(JSNumber.class).getDouble();
            options.handicapMaxThreshold = obj.getProperty("handicapMaxThreshold").cast(JSNumber.class).getDouble();
            options.handicapWeight = obj.getProperty("handicapWeight").cast(JSNumber.class).getInt();
            options.handicapResetTimeoutSecs = obj.getProperty("handicapResetTimeoutSecs").cast(JSNumber.class).getInt();
            options.handicapMinBufferRatio = obj.getProperty("handicapMinBufferRatio").cast(JSNumber.class).getInt();
            options.useCmsdEtp = obj.getProperty("useCmsdEtp").cast(JSBoolean.class).getBoolean();
            options.useTtfb = obj.getProperty("useTtfb").cast(JSBoolean.class).getBoolean();
            return options;
        }

        public boolean isUseCmsdEtp() {
            return useCmsdEtp;
        }

        public boolean isUseTtfb() {
            return useTtfb;
        }

        public DiversityOptions.ThroughputOptions setUseCmsdEtp(boolean useCmsdEtp) {
            this.useCmsdEtp = useCmsdEtp;
            return this;
        }

        public DiversityOptions.ThroughputOptions setUseTtfb(boolean useTtfb) {
            this.useTtfb = useTtfb;
            return this;
        }

        /**
         * Writes the same nine keys that fromJS reads, so a round trip keeps every field.
         */
        @Override
        public JSValue toJS() {
            JSContext ctx = CoreEngine.getInstance().getJSContext();
            JSObject obj = ctx.createJSObject();
            obj.setProperty("sampleCount", ctx.createJSNumber(this.sampleCount));
            obj.setProperty("ewmaWeight", ctx.createJSNumber(this.ewmaWeight));
            obj.setProperty("handicapMinThreshold", ctx.createJSNumber(this.handicapMinThreshold));
            obj.setProperty("handicapMaxThreshold", ctx.createJSNumber(this.handicapMaxThreshold));
            obj.setProperty("handicapWeight", ctx.createJSNumber(this.handicapWeight));
            obj.setProperty("handicapResetTimeoutSecs", ctx.createJSNumber(this.handicapResetTimeoutSecs));
            obj.setProperty("handicapMinBufferRatio", ctx.createJSNumber(this.handicapMinBufferRatio));
            obj.setProperty("useCmsdEtp", ctx.createJSBoolean(this.useCmsdEtp));
            obj.setProperty("useTtfb", ctx.createJSBoolean(this.useTtfb));
            return obj;
        }

        @Override
        public String toString() {
            return "ThroughputOptions{" +
                    "useCmsdEtp=" + this.useCmsdEtp +
                    ", useTtfb=" + this.useTtfb +
                    ", sampleCount=" + this.sampleCount +
                    ", ewmaWeight=" + this.ewmaWeight +
                    ", handicapMinThreshold=" + this.handicapMinThreshold +
                    ", handicapMaxThreshold=" + this.handicapMaxThreshold +
                    ", handicapWeight=" + this.handicapWeight +
                    ", handicapResetTimeoutSecs=" + this.handicapResetTimeoutSecs +
                    ", handicapMinBufferRatio=" + this.handicapMinBufferRatio +
                    '}';
        }
    }

    /**
     * Fields are protected, so ThroughputOptions and code in this package, including both fromJS
     * methods, can set them directly.
     */
    public static class MetricOptions {
        protected int sampleCount;
        protected double ewmaWeight;
        protected double handicapMinThreshold;
        protected double handicapMaxThreshold;
        protected int handicapWeight;
        protected int handicapResetTimeoutSecs;
        protected int handicapMinBufferRatio;

        /**
         * Leaves every value at zero until a setter, fromJS or the outer applyDefaults changes it.
         */
        public MetricOptions() {
        }

        /**
         * Reads seven keys, using getInt for the int fields and getDouble for ewmaWeight and the
         * two thresholds, so the Java types follow the field types.
         */
        public static DiversityOptions.MetricOptions fromJS(JSValue value) {
            DiversityOptions.MetricOptions options = new DiversityOptions.MetricOptions();
            JSObject obj = value.cast(JSObject.class);
            options.sampleCount = obj.getProperty("sampleCount").cast(JSNumber.class).getInt();
            options.ewmaWeight = obj.getProperty("ewmaWeight").cast(JSNumber.class).getDouble();
            options.handicapMinThreshold = obj.getProperty("handicapMinThreshold").cast(JSNumber.class).getDouble();
            options.handicapMaxThreshold = obj.getProperty("handicapMaxThreshold").cast(JSNumber.class).getDouble();
            options.handicapWeight = obj.getProperty("handicapWeight").cast(JSNumber.class).getInt();
            options.handicapResetTimeoutSecs = obj.getProperty("handicapResetTimeoutSecs").cast(JSNumber.class).getInt();
            options.handicapMinBufferRatio = obj.getProperty("handicapMinBufferRatio").cast(JSNumber.class).getInt();
            return options;
        }

        public double getEwmaWeight() {
            return this.ewmaWeight;
        }

        public double getHandicapMaxThreshold() {
            return this.handicapMaxThreshold;
        }

        public int getHandicapMinBufferRatio() {
            return this.handicapMinBufferRatio;
        }

        public double getHandicapMinThreshold() {
            return this.handicapMinThreshold;
        }

        public int getHandicapResetTimeoutSecs() {
            return this.handicapResetTimeoutSecs;
        }

        public int getHandicapWeight() {
            return this.handicapWeight;
        }

        public int getSampleCount() {
            return this.sampleCount;
        }

        /**
         * Setters store values without any check and return this for chaining.
         */
        public DiversityOptions.MetricOptions setEwmaWeight(double ewmaWeight) {
            this.ewmaWeight = ewmaWeight;
            return this;
        }

        public DiversityOptions.MetricOptions setHandicapMaxThreshold(double handicapMaxThreshold) {
            this.handicapMaxThreshold = handicapMaxThreshold;
            return this;
        }

        public DiversityOptions.MetricOptions setHandicapMinBufferRatio(int handicapMinBufferRatio) {
            this.handicapMinBufferRatio = handicapMinBufferRatio;
            return this;
        }

        public DiversityOptions.MetricOptions setHandicapMinThreshold(double handicapMinThreshold) {
            this.handicapMinThreshold = handicapMinThreshold;
            return this;
        }

        public DiversityOptions.MetricOptions setHandicapResetTimeoutSecs(int handicapResetTimeoutSecs) {
            this.handicapResetTimeoutSecs = handicapResetTimeoutSecs;
            return this;
        }

        public DiversityOptions.MetricOptions setHandicapWeight(int handicapWeight) {
            this.handicapWeight = handicapWeight;
            return this;
        }

        public DiversityOptions.MetricOptions setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
            return this;
        }

        /**
         * Writes the same seven keys that fromJS reads, with the same names.
         */
        public JSValue toJS() {
            JSContext ctx = CoreEngine.getInstance().getJSContext();
            JSObject obj = ctx.createJSObject();
            obj.setProperty("sampleCount", ctx.createJSNumber(this.sampleCount));
            obj.setProperty("ewmaWeight", ctx.createJSNumber(this.ewmaWeight));
            obj.setProperty("handicapMinThreshold", ctx.createJSNumber(this.handicapMinThreshold));
            obj.setProperty("handicapMaxThreshold", ctx.createJSNumber(this.handicapMaxThreshold));
            obj.setProperty("handicapWeight", ctx.createJSNumber(this.handicapWeight));
            obj.setProperty("handicapResetTimeoutSecs", ctx.createJSNumber(this.handicapResetTimeoutSecs));
            obj.setProperty("handicapMinBufferRatio", ctx.createJSNumber(this.handicapMinBufferRatio));
            return obj;
        }

        @Override
        public String toString() {
            return "MetricOptions{" +
                    "sampleCount=" + this.sampleCount +
                    ", ewmaWeight=" + this.ewmaWeight +
                    ", handicapMinThreshold=" + this.handicapMinThreshold +
                    ", handicapMaxThreshold=" + this.handicapMaxThreshold +
                    ", handicapWeight=" + this.handicapWeight +
                    ", handicapResetTimeoutSecs=" + this.handicapResetTimeoutSecs +
                    ", handicapMinBufferRatio=" + this.handicapMinBufferRatio +
                    '}';
        }
    }
}
