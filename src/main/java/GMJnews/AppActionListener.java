package GMJnews;

import unnamed.ArticleListCanvas;

/**
 * Told by ArticleListCanvas what its keys ask for: 1 the selection changed, 2 last item, 3 next
 * font size, 4 first item, 5 bookmark, 6 remove the item shown, 7 page mode.
 */
public interface AppActionListener
{
	public void onAction(int action, ArticleListCanvas canvas);
}
