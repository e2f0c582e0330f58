/*
 * Lists reader models, each with the short lowercase name it is known by on the wire.
 */
package card.reader;

public enum ReaderModel {
    CHIPSIG("chipsig"),
    PINPLUS("pin+"),
    AIR("air"),
    PAX_STONE_READER("pax-stone");

    public String wireName;

    ReaderModel(String wireName) {
        this.wireName = wireName;
    }

}
