package rocket.cmbr.com;

/**
 * Another app: its name, and its package name or web address.
 */
public class AppLink {
    public String name;
    private String link;

    public AppLink(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
