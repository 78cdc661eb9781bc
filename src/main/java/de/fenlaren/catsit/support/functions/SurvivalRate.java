/*
 * Computes the surviving fraction exp(-alpha*dose - beta*dose^2) for a dose, with equals and
 * hashCode both based on alpha and beta.
 */
package de.fenlaren.catsit.support.functions;

public class SurvivalRate implements BasicFunction {
    
    private double alpha;
    private double beta;
    
    public SurvivalRate(double alpha, double beta) {
        
        this.alpha = alpha;
        this.beta = beta;
        
    }
    
    @Override
    public double f(double dose) {
        
        // Dose 0 gives 1; with alpha=0.1, beta=0.01 and dose 2 the exponent is -0.2-0.04=-0.24,
        // giving about 0.787. Non-negative parameters and dose keep the result at most 1.
        return Math.exp(-1 * alpha * dose - beta * (dose * dose));
        
    }

    @Override
    public String toString() {
        
        return "SurvivalRate [alpha=" + alpha + ", beta=" + beta + "]";
        
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        
        long temp;
        temp = Double.doubleToLongBits(alpha);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        
        temp = Double.doubleToLongBits(beta);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
        
    }

    @Override
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        
        if (obj == null)
            return false;
        
        if (getClass() != obj.getClass())
            return false;
        
        SurvivalRate other = (SurvivalRate) obj;
        
        return ((alpha == other.alpha) && (beta == other.beta));
        
    }
    
}
