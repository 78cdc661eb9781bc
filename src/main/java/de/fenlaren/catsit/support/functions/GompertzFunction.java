package de.fenlaren.catsit.support.functions;

/**
 * Implements the Gompertz growth function.
 * 
 * <p>This function is used in the calculation of metastatic growths.
 * <p>The growth rate (parameter: a) and the maximal tumor size (parameter: b; limited maximal concentration of resources) must be positive, the start size of the tumor (parameter:n) must be at least 1.
 */
public class GompertzFunction implements Function {

    private double a,b,n;
    
    /**
     * Start size defaults to 1.
     */
    public GompertzFunction(double a, double b) {
        this(a, b, 1);
    }

    
    public GompertzFunction(double a, double b, double n) {
        
        // n >= 1 keeps ln(n) finite and b / n defined.
        if ( (a <= 0) || (b <= 0) || (n < 1) ) {
        	throw new IllegalArgumentException("Growth rate and maximal tumor size must not be smaller or equal than zero. The start size must not be smaller than 1.");
        }
        
        this.a = a;
        this.b = b;
        this.n = n;
        
    }


    @Override
    public double f(double x) {
    
        double part1 = b / n;
        double part2 = (-1 * Math.exp(-1 * a * x ));
        
        // f(0) = b * (b/n)^(-1) = n, so the curve starts at n and approaches b as x grows. For
        // example, b = 100 and n = 1 give f(0) = 1.
        return b * Math.pow(part1, part2);
 
    }

    @Override
    public double f_FirstDerivation(double x) {
        
    	// z: (-ax) is always the same part. It needs to be calcaluted twice
    	// v: (log(b)-log(n)) is always the same part too
    	
    	double z = -1 * a * x;
    	double v = Math.log(b) - Math.log(n);
        // With v = ln(b / n), f(x) = b * e^(-v * e^z), so f'(x) = a * b * v * e^(z - e^z * v).
        return a * b * v * Math.exp(z - Math.exp(z) * v);
        
    }


	public double getA() {
		return a;
	}

	public double getB() {
		return b;
	}
	
    public double getN() {
		return n;
	}
	
	
	@Override
    public String toString() {
        return "GompertzFunction [" + b + " * e^((ln(" + b + ")-ln(" + n + "))*-e^-" + a + "*t) ]";
    }
	
	
	@Override
	public int hashCode() {
		final int prime = 11 * 7;
		int result = 1;
		
		long temp = Double.doubleToLongBits(a);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(b);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(n);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		return result;
	}
	
	

	@Override
	public boolean equals(Object obj) {
	
		if(obj == null ) return false;
        if(this == obj) return true;
        if(getClass() != obj.getClass()) return false;
       
        GompertzFunction gFunc = (GompertzFunction) obj;
        
        return ((a == gFunc.a) &&
        		(b == gFunc.b) &&
        		(n == gFunc.n));
	}



}
