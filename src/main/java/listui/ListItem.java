/*
 * Holds one row's title and content strings, which ItemAdapter reads directly.
 */
package listui;

public class ListItem {

    public String title;
    public String content;

    public ListItem(){

    }

    public ListItem(final String title, final String content){
        this.title = title;
        this.content = content;
    }
}
