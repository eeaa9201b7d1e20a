/*
 * Checked exception for recipe errors; both constructors prefix the message with "Receipe error :
 * ", and the second also keeps the underlying cause.
 */
package basicElement.receipe;

@Deprecated
public class ReceipeException extends Exception
{
    /*ATTRIBUTS*/
    private static final long serialVersionUID = 8477218807427955146L;

    /*CONSTRUCTEURS*/
    /**
     * Constucteur
     * @param message
     */
    public ReceipeException(String message)
    {
        super("Receipe error : " + message);
    }

    public ReceipeException(String message, Throwable t)
    {
        super("Receipe error : " + message, t);
    }
}
