/*
 * Describes what a template decided for one record: error, envelope start, envelope end, undefined
 * data or allowed data. Each kind is a private subclass whose constructor fixes _type, so no other
 * kinds can be made. Shared singletons and one- or two-element arrays serve results that carry no
 * node usage. getStartResult and getEndResult build fresh instances that carry the NodeUsage
 * opening or closing the envelope.
 */
package com.wm.edi.standard.framework.util;

import com.wm.ff.parse.NodeUsage;

public class BuildResult
{
    protected int _type;
    protected NodeUsage _usage;

    public static final class ErrorResult extends BuildResult
    {

        private ErrorResult()
        {
            _type = BuildResult.ERROR;
        }

        public String toString()
        {
            return "Error Result";
        }
    } // end of ErrorResult

    public static final class StartEnvelopeResult extends BuildResult
    {

        private StartEnvelopeResult()
        {
            _type = BuildResult.START;
        }

        public String toString()
        {
            return "Start Envelope Result";
        }
    }

    public static final class EndEnvelopeResult extends BuildResult
    {

        private EndEnvelopeResult()
        {
            _type = BuildResult.END;
        }

        public String toString()
        {
            return "End Envelope Result";
        }

    }

    public static final class UndefDataResult extends BuildResult
    {

        private UndefDataResult()
        {
            _type = BuildResult.UNDEF_DATA;
        }

        public String toString()
        {
            return "Undefined Data Result";
        }
    }

    public static final class AllowedDataResult extends BuildResult
    {

        private AllowedDataResult()
        {
            _type = BuildResult.ALLOWED_DATA;
        }

        public String toString()
        {
            return "Allowed Data Result";
        }
    }

    /**
     * These codes must stay declared above the singletons: static initializers run top to bottom,
     * and if moved below they would still be 0 when the private constructors copy them, making
     * every kind equal.
     */
    private static int ERROR = 0;
    private static int START = 1;
    private static int END = 2;
    private static int UNDEF_DATA = 3;
    private static int ALLOWED_DATA = 4;

    public static final BuildResult ERROR_RESULT = new ErrorResult();
    public static final BuildResult START_ENVELOPE_RESULT = new StartEnvelopeResult();
    public static final BuildResult END_ENVELOPE_RESULT = new EndEnvelopeResult();
    public static final BuildResult UNDEFINED_DATA_RESULT = new UndefDataResult();
    public static final BuildResult ALLOWED_DATA_RESULT = new AllowedDataResult();

    public static final BuildResult[] ONE_ERROR =
    { ERROR_RESULT };
    public static final BuildResult[] ONE_START =
    { START_ENVELOPE_RESULT };
    public static final BuildResult[] ONE_END =
    { END_ENVELOPE_RESULT };
    public static final BuildResult[] TWO_END =
    { END_ENVELOPE_RESULT, END_ENVELOPE_RESULT };
    public static final BuildResult[] ONE_UNDEFINED =
    { UNDEFINED_DATA_RESULT };
    public static final BuildResult[] ONE_ALLOWED =
    { ALLOWED_DATA_RESULT };

    /**
     * Only the kind is compared, so getStartResult(u) equals START_ENVELOPE_RESULT for any u, and
     * differences in node usage are ignored.
     */
    public boolean equals(Object val)
    {
        boolean result = false;
        if (val instanceof BuildResult
                && ((BuildResult) val)._type == _type)
        {
            result = true;
        }
        return result;
    }

    public static BuildResult getStartResult(NodeUsage usage)
    {
        // A new instance is built so the usage is not written onto the shared
        // START_ENVELOPE_RESULT constant.
        BuildResult retval = new StartEnvelopeResult();
        retval.setNodeUsage(usage);
        return retval;
    }

    public static BuildResult getEndResult(NodeUsage usage)
    {
        BuildResult retval = new EndEnvelopeResult();
        retval.setNodeUsage(usage);
        return retval;
    }

    private void setNodeUsage(NodeUsage usage)
    {
        _usage = usage;
    }

    /**
     * Null for the shared constants and arrays, since only getStartResult and getEndResult set a
     * usage.
     */
    public NodeUsage getNodeUsage()
    {
        return _usage;
    }

}
