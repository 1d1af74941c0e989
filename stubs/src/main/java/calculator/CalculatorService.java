/* Stand-in for a remote web service: the calculator that CalculatorServer serves. */
package calculator;

public class CalculatorService implements Calculator {

    public int add(int a, int b) {
        return a + b;
    }

    /**
     * Division by zero reaches the caller as a SOAP fault.
     */
    public int divide(int a, int b) {
        return a / b;
    }
}
