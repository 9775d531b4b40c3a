// Stand-in for DSBridge's answer to a page call: complete ends the call, setProgressData answers and keeps it open.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
