package au.com.solroro.android.TimeRuler;

// The exception generated upon any error during the processing of a new event.
public class ExceptionEvent extends Exception {

        /**
         * Exception is Serializable, so it carries a fixed version ID.
         */
        private static final long serialVersionUID = 1L;

        public ExceptionEvent() { super(); }

        public ExceptionEvent(String message) { super(message); }
}
