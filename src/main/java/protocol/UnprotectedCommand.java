/*
 * Holds a command type, Base64 command data and an application timeout. Equality and hashing use
 * all three fields, and toString decodes the data to hex.
 */
package protocol;

import android.util.Base64;

import util.ByteUtils;

public class UnprotectedCommand {

    public enum CommandType {
        CardStatus("card_status"),
        CardWait("card_wait"),
        DisplayInsertCard("display_text_insert_card"),
        DisplayPleaseWait("display_text_please_wait"),
        DisplayTxAborted("display_text_tx_aborted"),
        EnterProtectedSession("enter_protected_session"),
        InitTransaction("init");

        /**
         * Lower-case identifier carried by each constant, for example card_status for CardStatus.
         */
        public final String wireName;

        private CommandType(String wireName) {
            this.wireName = wireName;
        }
    }

    /**
     * Command type
     */
    public CommandType type;

    /**
     * Base64 encoded payload
     */
    public String commandData;

    /**
     * Application timeout
     */
    public int appTimeout;

    /**
     * Unprotected command
     *
     * @param type         command type
     * @param commandData  payload
     * @param appTimeout application timeout
     */
    public UnprotectedCommand(CommandType type, String commandData, int appTimeout) {
        this.type = type;
        this.commandData = commandData;
        this.appTimeout = appTimeout;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so subclasses never equal an UnprotectedCommand.
        if (o == null || UnprotectedCommand.class != o.getClass()) return false;

        UnprotectedCommand that = (UnprotectedCommand) o;

        if (appTimeout != that.appTimeout) return false;
        // commandData must be non-null here and in hashCode, or a NullPointerException follows;
        // hashCode also needs a non-null type.
        if (!commandData.equals(that.commandData)) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with multiplier 31, so equal commands get equal
        // hashes.
        int result = type.hashCode();
        result = 31 * result + commandData.hashCode();
        result = 31 * result + appTimeout;
        return result;
    }

    @Override
    public String toString() {
        return "UnprotectedCommand{" +
                "mType='" + type + '\'' +
                ", mCommandData='" + ByteUtils.toHex(Base64.decode(commandData, Base64.DEFAULT), false) + '\'' +
                ", mAppTimeout='" + appTimeout + '\'' +
                '}';
    }
}
