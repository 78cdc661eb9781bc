/*
 * Evaluates a*ln(b*x + e^(n/a)) when the offset n is set and a*ln(b*x) otherwise, with a matching
 * derivative; a null n selects the plain form in f, f_FirstDerivation, toString, hashCode and
 * equals alike.
 */
package de.fenlaren.catsit.support.functions;

/**
 * Implements a logarithmic function.
 * 
 * <p>The result will only be defined if "b * x + e^(n / a)" is bigger than "0". This is only guaranteed when "b" is bigger than "0". Therefore it must be bigger than "0".
 * <p> "b" is a positive parameter, "a" must not be "0" when "n" is given. "n" is the arbitrary integer offset which can be negative.
 */
public class LogFunction implements Function {

    private double a,b;
    /**
     * Boxed so that null can mark the two-parameter form; the three-argument constructor always
     * sets it.
     */
    private Long n;
    
    public LogFunction(double a, double b) {
    	
    	if (b <= 0) {
    		throw new IllegalArgumentException("The value of 'b' must not be smaller or equal than '0'");
    	}
    	
        this.a = a;
        this.b = b;
        this.n = null;
        
    }

    public LogFunction(double a, double b, long n) {
    	
    	if (b <= 0) {
    		throw new IllegalArgumentException("The value of 'b' must not be smaller or equal than '0'");
    	}
    	
    	// Required only here because f and its derivative divide n by a when n is present.
    	if (a == 0) {
    		throw new IllegalArgumentException("The value of 'a' must not be '0'");
    	}
    	
    	
        this.a = a;
        this.b = b;
        this.n = n;
        
    }

    @Override
    public double f(double x) {
        
        if (n != null) {
            
            // At x=0 the result is a*(n/a) = n, e.g. a=2, n=4 gives 2*ln(e^2) = 4, so n is the
            // function's start value.
            return a * Math.log(( b * x) + ( Math.exp((n.longValue() / a))));
        } else {
            
            // Defined only for x > 0: x=0 gives negative infinity and negative x gives NaN.
            return a * Math.log(b * x);
        }
        
    }

    @Override
    public double f_FirstDerivation(double x) {
        
        if (n != null) {
            
            return (a * b / (( b * x) + ( Math.exp((n.longValue() / a)))));
            
        } else {
            
            // At x=0 with a nonzero this gives an infinity.
            return a / x;
            
        }
        
    }

    public double getA() {
        
        return a;
        
    }

    public double getB() {
        
        return b;
        
    }

    public Long getN() {
        
        return n;
        
    }

    @Override
    public String toString() {
        
        if (n != null) {
        
            return "LogFunction [" + a + " * ln ( " + b + " * x + e^(" + n + " / " + a + ") ) ]";
            
        } else {
            
            return "LogFunction [" + a + " * ln ( " + b + " * x ) ]";
            
        }
        
    }
    
    

    @Override
    public int hashCode() {
        int result = 73;
        long temp;
        
        temp = Double.doubleToLongBits(a);
        result = 30 * result + (int)(temp ^ (temp >>> 32));
        
        temp = Double.doubleToLongBits(b);
        result = 7 * result + (int)(temp ^ (temp >>> 32));
        
        if (n != null) {
            
            // The Long offset is widened to double before hashing, while the null case scales by
            // 85 without any offset bits.
            temp = Double.doubleToLongBits(n);
            result = 61 * result + (int)(temp ^ (temp >>> 32));
        
        } else {
            
            result = 85 * result;
        
        }
        
        return result;
        
    }

    @Override
    public boolean equals(Object obj) {
        
        if (obj == null) {
            
            return false;
            
        }
        
        if (this == obj) {
            
            return true;
            
        }
        
        if (getClass() != obj.getClass()) {
        
            return false;
            
        }
        
        LogFunction func = (LogFunction) obj;
        
        // Offsets compare by value through Long.equals, and two null offsets count as equal.
        return ((a == func.a) && (b == func.b) && (n != null ? n.equals(func.n) : (func.n == null)));
        
    }
    
}
