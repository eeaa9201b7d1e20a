/*
 * Expressions of the complex acquisition (conditions, variables, image indexes) and of the formula
 * dependencies. The rules and labels are the ones of ExpressionEvaluationVisitor.
 *
 * Precedence, from the tightest: parentheses and functions, power (right associative), unary minus
 * and not, multiplication and division, modulo, addition and subtraction, comparisons, then && and
 * || together (left associative).
 */
grammar ExpressionEvaluation;

parse
 : expression EOF
 ;

expression
 : LPAREN expression RPAREN                                  #parenExpression
 | function LPAREN expressionList RPAREN                     #functionExpression
 | <assoc=right> exposant=expression POW mantisse=expression #powExpression
 | SUB expression                                            #negativeExpression
 | NOT expression                                            #notExpression
 | left=expression op=multiDivOpe right=expression           #multDivOperation
 | left=expression op=moduloOpe right=expression             #moduloOperation
 | left=expression op=plusMinusOpe right=expression          #plusMinusOperation
 | left=expression op=comparator right=expression            #comparisonExpression
 | left=expression op=boolOpe right=expression               #booleanExpression
 | boolConst                                                 #boolConstant
 | numberConst                                               #numberConstant
 | IDENTIFIER                                                #identifierExpression
 ;

expressionList
 : expression (COMMA expression)*
 ;

function
 : SQRT | EXP | LN | COS | SIN | TAN | ACOS | ASIN | ATAN | DEG | RAD | ABS | FLOOR | CEIL | IF
 ;

boolConst
 : TRUE | FALSE
 ;

comparator
 : EQ | NEQ | LE | GE | LT | GT
 ;

multiDivOpe
 : MULT | DIV
 ;

plusMinusOpe
 : ADD | SUB
 ;

moduloOpe
 : MOD
 ;

boolOpe
 : AND | OR
 ;

numberConst
 : numberLiteral
 ;

numberLiteral
 : INT   #integerLiteral
 | FLOAT #floatLiteral
 ;

LPAREN : '(' ;
RPAREN : ')' ;
COMMA  : ',' ;

ADD  : '+' ;
SUB  : '-' ;
MULT : '*' ;
DIV  : '/' ;
MOD  : '%' ;
POW  : '^' ;

AND : '&&' ;
OR  : '||' ;
NOT : '!' ;

EQ  : '==' | '=' ;
NEQ : '!=' ;
LE  : '<=' ;
GE  : '>=' ;
LT  : '<' ;
GT  : '>' ;

SQRT  : 'sqrt' ;
EXP   : 'exp' ;
LN    : 'ln' ;
COS   : 'cos' ;
SIN   : 'sin' ;
TAN   : 'tan' ;
ACOS  : 'acos' ;
ASIN  : 'asin' ;
ATAN  : 'atan' ;
DEG   : 'deg' ;
RAD   : 'rad' ;
ABS   : 'abs' ;
FLOOR : 'floor' ;
CEIL  : 'ceil' ;
IF    : 'if' ;

// Any case, since a new condition holds "TRUE" and Boolean.valueOf ignores case.
TRUE  : [tT] [rR] [uU] [eE] ;
FALSE : [fF] [aA] [lL] [sS] [eE] ;

FLOAT
 : DIGIT+ '.' DIGIT* EXPONENT?
 | '.' DIGIT+ EXPONENT?
 | DIGIT+ EXPONENT
 ;

INT : DIGIT+ ;

IDENTIFIER : [a-zA-Z_] [a-zA-Z_0-9]* ;

WS : [ \t\r\n]+ -> skip ;

fragment DIGIT    : [0-9] ;
fragment EXPONENT : [eE] [+-]? DIGIT+ ;
