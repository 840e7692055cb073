/*
 * Describes one playable item. Subclasses say which player kind handles it and how to compare
 * content. The other accessors return defaults meaning not loaded, not prepared, not network,
 * valid, with no path or title. Callers may attach any tag object to a source.
 */
package audio.player;

import java.io.IOException;

public abstract class MediaSource
{
    public static enum SourceType
    {

        /** TTS */
        Type_TTS,

        Type_TTS2,

        /** 资源播放 */
        Type_Res,

        Type_Network,

        /** 网络或者局域网地址 */
        Type_Url,

        /** 本地文件 */
        Type_Local,

        /** PCM流 */
        Type_PCM,

        Type_MultiPCM,

        /** assets */
        Type_Assets;
    }

    public static interface SourceListener
    {
        void onResult(String id, int idx, String unitId);

        void onComplete();

        void onCancel();
    }

    private Object tag;

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return tag;
    }

    public abstract AudioSourceType getType();

    public abstract SourceType getPlayer();

    /**
     * Two sources match only when the other one is non-null, both name the same SourceType player,
     * and the subclass's isSameContent agrees. The null and player checks run first, so
     * isSameContent is never passed null from here.
     */
    public boolean isSameAs(MediaSource source)
    {
        return ((source != null) && (getPlayer() == source.getPlayer())) && isSameContent(source);
    }

    protected abstract boolean isSameContent(MediaSource source);

    public boolean isLoaded()
    {
        return false;
    }

    public String getPath()
    {
        return null;
    }

    public String getTitle()
    {
        return null;
    }

    public boolean isPrepared()
    {
        return false;
    }

    public void close() throws IOException
    {

    }

    public String getDescription()
    {
        return "";
    }

    public boolean isValid()
    {
        return true;
    }

    public String getLabel()
    {
        return "";
    }

    public boolean isNetwork()
    {
        return false;
    }

    public void setName(String name)
    {
    }
}
