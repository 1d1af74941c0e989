/* Stand-in for a remote web service: the endpoint interface of the calculator service. */
package calculator;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Calculator extends Remote {

    int add(int a, int b) throws RemoteException;

    int divide(int a, int b) throws RemoteException;
}
